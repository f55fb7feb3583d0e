/*
 * Runs the voice-assistant client on its own looper thread: start() creates the account monitor
 * and worker thread, run() prepares the looper, and init() waits for a device UUID, configures and
 * connects the cloud link and starts event reporting before the loop serves callbacks until stop()
 * quits it. Handler classes registered through addDirectiveHandler are filed under a SmartHome
 * namespace and executed when ToCloud delivers a directive. Cloud, account and device callbacks
 * drive reconnection: a disconnect schedules timed account refreshes, a connect or regained
 * network reconnects and reports state, and a logout stops the client.
 */
package com.ixlalor.tv.alexa.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlalor.tv.alexa.AlexaInterface;
import com.ixlalor.tv.alexa.account.AccountInfo;
import com.ixlalor.tv.alexa.account.AccountMonitor;
import com.ixlalor.tv.alexa.account.AccountMonitorInterface;
import com.ixlalor.tv.alexa.common.Config;
import com.ixlalor.tv.alexa.directive.BrightnessControllerInterface;
import com.ixlalor.tv.alexa.directive.ChannelControllerInterface;
import com.ixlalor.tv.alexa.directive.DirectiveInterface;
import com.ixlalor.tv.alexa.directive.InputControllerInterface;
import com.ixlalor.tv.alexa.directive.KeypadControllerInterface;
import com.ixlalor.tv.alexa.directive.LaunchTargetInterface;
import com.ixlalor.tv.alexa.directive.PowerControllerInterface;
import com.ixlalor.tv.alexa.directive.RemoteVideoPlayerInterface;
import com.ixlalor.tv.alexa.directive.SpeakerInterface;
import com.ixlalor.tv.alexa.directive.WakeOnLanInterface;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.alexa.operations.Directive;
import com.ixlalor.tv.alexa.operations.EventReporterManager;
import com.ixlalor.tv.alexa.operations.brightness.BrightnessController;
import com.ixlalor.tv.alexa.operations.channelcontroller.ChannelController;
import com.ixlalor.tv.alexa.operations.inputcontroller.InputController;
import com.ixlalor.tv.alexa.operations.keypad.KeypadController;
import com.ixlalor.tv.alexa.operations.launch.AppLaunch;
import com.ixlalor.tv.alexa.operations.powercontroller.PowerController;
import com.ixlalor.tv.alexa.operations.remotevideo.RemoteVideoPlayer;
import com.ixlalor.tv.alexa.operations.speaker.Speaker;
import com.ixlalor.tv.alexa.operations.wakeonlan.WakeOnLANController;
import com.ixlalor.tv.alexa.util.Description;
import com.ixlalor.tv.alexa.util.Utils;
import com.ixlalor.tv.common.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlexaImpl implements AlexaInterface, Runnable, ToCloud.Observer, AccountMonitorInterface.Observer,
		DeviceMonitor.Observer {

	private String TAG = "AlexaImpl";

	private Context mContext = null;
	private Thread mThread = null;

	private Handler mHandler = null;
	private AccountMonitorInterface mAccount = null;
	/**
	 * Written by the caller of start and stop and by the worker thread, and read by stop's posted
	 * task and run(), hence volatile.
	 */
	private volatile boolean mIsRunning = false;
	/**
	 * Created on the first disconnect and dropped on the next connect, so retry delays grow only
	 * across consecutive disconnects.
	 */
	private MqttConnectionPolicy mMqttPolicy = null;
	private EventReporterManager mEventManager = null;

	private DeviceMonitor mDeviceMonitor = null;
	/**
	 * Created in the constructor so handlers can be added before start(); init() passes its
	 * supported directives to Description, so handlers added after init() are not part of that
	 * call.
	 */
	private Directive mDirectiveHandler = null;

	public AlexaImpl(Context context) {
		mContext = context;
		mDirectiveHandler = new Directive(mContext);
	}

	@Override
	public void start(InfoGetter getter) {
		Logger.d(TAG, "Alexa.start called");
		// A second start while running does nothing, so the account monitor and thread are created
		// once per run.
		if (isRunning())
			return;
		// Running from here on, so a start request that comes before the thread enters run()
		// keeps this client.
		mIsRunning = true;
		mAccount = new AccountMonitor(new AccountInfo(getter, mContext));
		mAccount.addObserver(this);
		// The worker executes run(), so all of init() and every looper callback happen on it
		// rather than on the caller's thread.
		mThread = new Thread(this);
		mThread.start();
	}

	@Override
	public void stop() {
		Logger.d(TAG, "Alexa.stop called");
		// Shares the lock with run(), so the null check and the handler creation cannot
		// interleave.
		synchronized (this) {
			// mHandler exists only after run() creates it. Before that, the dropped flag keeps
			// run() from entering the loop.
			if (mHandler == null) {
				mIsRunning = false;
				return;
			}
		}
		// Posted so the quit runs on the worker thread, where Looper.myLooper() is the worker's
		// looper.
		mHandler.post(() -> {
			if (mIsRunning) {
				Looper.myLooper().quit();
			}
		});
	}

	@Override
	public boolean isRunning() {
		return mIsRunning;
	}

	@Override
	public AlexaInterface addDirectiveHandler(Class<? extends DirectiveInterface> classType, Object arg) {
		// Each branch assigns superClass before testing it, so the capability base that matched is
		// what goes into the model.
		Class<? extends DirectiveInterface> superClass = null;
		List<Class> suppClasses = Utils.getSuperClass(classType);
		// Checks run in a fixed order and the first capability base found in the superclass list
		// wins; e.g. a subclass of SpeakerInterface registers under SmartHome.Speaker with the
		// Speaker operation class.
		if (suppClasses.contains((superClass = PowerControllerInterface.class))) {
			mDirectiveHandler.addDirectiveHandler("SmartHome.PowerController",
					new Directive.Model(PowerController.class, classType, superClass, arg));
		} else if (suppClasses.contains((superClass = SpeakerInterface.class))) {
			mDirectiveHandler.addDirectiveHandler("SmartHome.Speaker",
					new Directive.Model(Speaker.class, classType, superClass, arg));
		} else if (suppClasses.contains((superClass = InputControllerInterface.class))) {
			mDirectiveHandler.addDirectiveHandler("SmartHome.InputController",
					new Directive.Model(InputController.class, classType, superClass, arg));
		} else if (suppClasses.contains((superClass = ChannelControllerInterface.class))) {
			mDirectiveHandler.addDirectiveHandler("SmartHome.ChannelController",
					new Directive.Model(ChannelController.class, classType, superClass, arg));
		} else if (suppClasses.contains((superClass = LaunchTargetInterface.class))) {
			mDirectiveHandler.addDirectiveHandler("SmartHome.Launcher",
					new Directive.Model(AppLaunch.class, classType, superClass, arg));
		} else if (suppClasses.contains((superClass = KeypadControllerInterface.class))) {
			mDirectiveHandler.addDirectiveHandler("SmartHome.KeypadController",
					new Directive.Model(KeypadController.class, classType, superClass, arg));
		} else if (suppClasses.contains((superClass = RemoteVideoPlayerInterface.class))) {
			mDirectiveHandler.addDirectiveHandler("SmartHome.RemoteVideoPlayer",
					new Directive.Model(RemoteVideoPlayer.class, classType, superClass, arg));
		} else if (suppClasses.contains((superClass = BrightnessControllerInterface.class))) {
			mDirectiveHandler.addDirectiveHandler("SmartHome.BrightnessController",
					new Directive.Model(BrightnessController.class, classType, superClass, arg));
		} else if (suppClasses.contains((superClass = WakeOnLanInterface.class))) {
			mDirectiveHandler.addDirectiveHandler("SmartHome.WakeOnLANController",
					new Directive.Model(WakeOnLANController.class, classType, superClass, arg));
		} else {
			// A class extending none of the nine capability bases is rejected with an exception.
			throw new IllegalArgumentException("Unknown class " + classType.getName());
		}
		// Returns this so registrations can be chained.
		return this;
	}

	@Override
	public void run() {
		Logger.d(TAG, "THREAD ID " + Thread.currentThread());
		// Gives this thread a looper; the no-argument Handler created next binds to it.
		Looper.prepare();
		synchronized (this) {
			mHandler = new Handler();
		}

		// Queued now but logged only once Looper.loop() starts, after init() has finished.
		mHandler.post(() -> Logger.d(TAG, "THREAD ID " + Thread.currentThread()));

		init();

		// A stop() that came before the handler existed cleared the flag, so the thread skips the
		// loop and goes straight to release.
		if (mIsRunning) {
			Looper.loop();
		}
		release();
		// Cleared only after release, so isRunning() stays true until the thread is done and a new
		// start() can follow.
		mIsRunning = false;
	}

	protected void init() {
		Logger.d(TAG, "init");

		Logger.d(TAG, "init config");
		Config.initConfig(mContext);

		// wait until the account provides a device UUID
		while (mAccount.getUUID().isEmpty()) {
			try {
				// Polls once a second until the account reports a non-empty UUID; nothing else in
				// init() runs before that.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The UUID becomes the serial number before the description and the cloud config are
		// built.
		Config.setSN(mAccount.getUUID());
		Description.getInstance().init(mContext, mDirectiveHandler.supportedDirective());

		ToCloud.getInstance().initConfig(mContext, mAccount);
		ToCloud.getInstance().addObserver(this);

		// Without a login the account is fetched first and onLogin() connects later; with one, the
		// link connects right away.
		if (!mAccount.isLogin()) {
			mAccount.fetchMqttAccount();
		} else {
			ToCloud.getInstance().connect();
		}

		// Made once per instance; sendStartUpEvent also creates it if it is still null.
		if (mEventManager == null) {
			mEventManager = new EventReporterManager(mContext, ToCloud.getInstance(), mAccount);
			mEventManager.start();
		}
		
		mDeviceMonitor = new DeviceMonitor(mContext);
		// Both this client, for network reconnects, and the event manager receive device updates.
		mDeviceMonitor.addObserver(this);
		mDeviceMonitor.addObserver(mEventManager);

		sendStartUpEvent(false);
	}

	protected void release() {
		Logger.d(TAG, "release");
		// ToCloud keeps its observers until they are collected, so a stopped client drops its
		// handlers and answers no more directives.
		mDirectiveHandler = null;
	}

	@Override
	public void onConnected() {
		// Events are sent only once init() has built the manager.
		if (mEventManager != null) {
			mEventManager.sendConnectivityEvent();
		}
		if (mMqttPolicy != null) {
			// A successful connect cancels any pending refresh and restarts the delay sequence
			// from its beginning.
			mMqttPolicy.reset();
			mMqttPolicy = null;
		}
	}

	@Override
	public void onConnectionLost() {
	}

	@Override
	public void onDisconnected() {
		if (mMqttPolicy == null) {
			mMqttPolicy = new MqttConnectionPolicy();
		}
		// Each disconnect replaces the pending timer with one further along the delay sequence;
		// the task runs on the Timer's own thread, not the worker looper, and refreshes the
		// account only while logged in.
		mMqttPolicy.retry(new TimerTask() {
			@Override
			public void run() {
				if (mAccount.isLogin()) {
					mAccount.refreshMqttAccount();
				}
			}
		});
	}

	@Override
	public void onDirectiveArrived(EventModel event, ToCloud.TopicContext topicContext) {
		if (mDirectiveHandler != null) {
			mDirectiveHandler.execute(event, topicContext);
		}
	}

	/**
	 * Retry policy for re-fetching the MQTT account after a disconnect.
	 */
	private class MqttConnectionPolicy {
		/**
		 * retry delays in seconds, indexed by the number of failures
		 */
		public int[] SLEEP_TIMES = { 1, 64, 128, 256, 512 };

		/**
		 * Bumped before indexing, so successive retries wait 64, 128, 256 and 512 seconds, then
		 * stay at 512 because the counter stops at the last index.
		 */
		public int failedTimes = 0;

		public Timer timer = null;

		public void retry(TimerTask task) {
			// Cancelling the old timer first leaves at most one pending retry and ends the old
			// Timer's thread.
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}

			if (failedTimes < SLEEP_TIMES.length - 1) {
				failedTimes++;
			}

			int sleepTime = SLEEP_TIMES[failedTimes];
			timer = new Timer();
			// Seconds become milliseconds for Timer.schedule; the long literal keeps the
			// multiplication in long.
			timer.schedule(task, sleepTime * 1000L);
		}

		public void reset() {
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			// A null timer and zero count return the policy to its first-retry state.
			timer = null;
			failedTimes = 0;
		}
	}

	private void sendStartUpEvent(boolean fromLoginEvent) {
		Logger.d(TAG, "sendStartUpEvent " + fromLoginEvent);
		// Same lazy creation as in init(), here also attaching the new manager to device updates.
		if (mEventManager == null) {
			mEventManager = new EventReporterManager(mContext, ToCloud.getInstance(), mAccount);
			mEventManager.start();
			mDeviceMonitor.addObserver(mEventManager);
		}
		// Power state goes out before connectivity.
		mEventManager.sendPowerStateEvent();
		mEventManager.sendConnectivityEvent();
	}

	@Override
	public void onLogin() {
		// Acts only when not yet connected: connect, then report startup state again.
		if (!ToCloud.getInstance().isConnected()) {
			ToCloud.getInstance().connect();
			sendStartUpEvent(true);
		}
	}

	@Override
	public void onLogout() {
		Logger.w(TAG, "onLogout");
		// A logout ends the client through the same path as an external stop().
		stop();
	}

	@Override
	public void onDeviceUpdate(DeviceMonitor.DeviceState state, String value) {
		Logger.d(TAG, "state " + state + " value " + value);
		if (state == DeviceMonitor.DeviceState.CONNECTIVITY) {
			// Only regained connectivity triggers a reconnect; a lost network is not acted on
			// here.
			if (value.equals(DeviceMonitor.NETWORK_CONNECTED)) {
				ToCloud.getInstance().reconnect();
			}
		}
	}
}
