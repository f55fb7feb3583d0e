/*
 * Keeps a long-running service that runs the voice client only while the account is logged in.
 * onCreate moves the service to the foreground, initialises the account singleton and registers a
 * receiver for account events. Each start command and each login or logout broadcast calls
 * startOrStopAlexa, which creates, starts or stops mAlexa and binds or unbinds the remote
 * smart-home service. The client reads its credentials through AlexaInfoGetter, while bound
 * clients ask AlexaBinder which skills are available, an answer that depends on whether the
 * smart-home binding has connected.
 */
package com.ixlalor.tv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.ixlalor.tv.account.OnePlusAccount;
import com.ixlalor.tv.alexa.AlexaInterface;
import com.ixlalor.tv.alexa.IAlexaInterface;
import com.ixlalor.tv.alexa.ISmarthomeService;
import com.ixlalor.tv.alexa.impl.AlexaImpl;
import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.common.Utils;
import com.ixlalor.tv.directive.BrightnessController;
import com.ixlalor.tv.directive.ChannelController;
import com.ixlalor.tv.directive.InputController;
import com.ixlalor.tv.directive.KeypadController;
import com.ixlalor.tv.directive.LaunchTarget;
import com.ixlalor.tv.directive.PowerController;
import com.ixlalor.tv.directive.RemoteVideoPlayer;
import com.ixlalor.tv.directive.Speaker;
import com.ixlalor.tv.directive.WakeOnLANController;

import java.util.ArrayList;
import java.util.List;

public class AlexaService extends Service {
    private String TAG = "AlexaService";
    /**
     * Null while logged out or after a stopped instance is discarded; startOrStopAlexa is the only
     * method that assigns it.
     */
    private AlexaInterface mAlexa = null;
    private MyBroadcastReceiver mAccountBroadcast;
    private ISmarthomeService mSmarthomeService;
    /**
     * True from the bindService call until unbindSmarthomeService runs; it gates unbindService so
     * an unbind is only attempted after a bind.
     */
    private boolean mSmarthomeBound = false;

    /**
     * mSmarthomeService is null until the bind completes and goes back to null on disconnect or
     * unbind, so every reader must check it for null first.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            com.ixlalor.tv.common.Logger.d(TAG, "SmarthomeService onServiceConnected");
            // Wraps the raw binder in the AIDL proxy so AlexaBinder can call the remote getters
            // through it.
            mSmarthomeService = ISmarthomeService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            com.ixlalor.tv.common.Logger.d(TAG, "SmarthomeService onServiceDisconnected");
            mSmarthomeService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because a service launched with startForegroundService, as the boot receiver
        // does, must call startForeground soon after it is created.
        startForeground();
        // Initialised before the receiver is registered, so the login checks in startOrStopAlexa
        // see a ready account object.
        OnePlusAccount.getInstance().init(this.getApplicationContext());
        // Constructing the receiver also registers it; onDestroy unregisters the same object from
        // the same application context.
        mAccountBroadcast = new MyBroadcastReceiver(this.getApplicationContext());
        // Release builds raise the log threshold to WARN, so the d-level messages in this class
        // are dropped there.
        if (!Utils.isApkInDebug(AlexaService.this.getApplicationContext()))
            com.ixlalor.tv.common.Logger.setLogLevel(Logger.Level.WARN);
    }

    @Override
    public void onDestroy() {
        getApplicationContext().unregisterReceiver(mAccountBroadcast);
        // Unbinds only if a bind was made, because unbindService throws for a connection that is
        // not bound.
        unbindSmarthomeService();
        super.onDestroy();
    }

    private void unbindSmarthomeService() {
        if (mSmarthomeBound) {
            unbindService(mServiceConnection);
            mSmarthomeBound = false;
            mSmarthomeService = null;
        }
    }

    public ISmarthomeService getSmarthomeService( ) {
        return mSmarthomeService;
    }
    private void startForeground() {
        // Below Android O no channel is created and the service is not moved to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationChannel channel = new android.app.NotificationChannel("com.ixlalor.tv.alexa", "OnePlus Works With Alexa",
                    NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification notification = new android.support.v4.app.NotificationCompat.Builder(this, "com.ixlalor.tv.alexa").build();
            // The id 1 identifies this notification while the service stays in the foreground; the
            // notification is built with only its channel, no title or text.
            startForeground(1, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new AlexaBinder, which reads the service's current smart-home proxy
        // on every call.
        return new AlexaBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request, including the one forwarded at boot, re-evaluates login state
        // before deferring to the default return value.
        startOrStopAlexa();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Brings the client in line with login state. Logged out: stop and drop mAlexa, then unbind.
     * Logged in: discard an instance that is no longer running, build a new one if needed, start
     * it, then bind the smart-home service. A second call while logged in and running leaves
     * mAlexa as it is but calls bindService again.
     */
    private void startOrStopAlexa() {
        boolean isLogin = OnePlusAccount.getInstance().isLogin();
        if (!isLogin) {
            com.ixlalor.tv.common.Logger.w(TAG, "OnePlus account isn't start, stop");
            if (mAlexa != null) {
                mAlexa.stop();
                mAlexa = null;
            }
            unbindSmarthomeService();
            return;
        } else {
            com.ixlalor.tv.common.Logger.d(TAG, " has token " + (OnePlusAccount.getInstance().getAccessToken() != null) + " is Running " + (mAlexa != null ? mAlexa.isRunning() : "null"));
            // An instance that has stopped on its own is stopped once more and replaced by a new
            // one rather than restarted.
            if (mAlexa != null && !mAlexa.isRunning()) {
                mAlexa.stop();
                mAlexa = null;
            }

            if (mAlexa == null) {
                mAlexa = new AlexaImpl(AlexaService.this.getApplicationContext());
                // All nine handler classes are registered, each with this service as the second
                // argument; registration happens only when a new instance is built.
                mAlexa.addDirectiveHandler(Speaker.class, AlexaService.this)
                        .addDirectiveHandler(PowerController.class, AlexaService.this)
                        .addDirectiveHandler(InputController.class, AlexaService.this)
                        .addDirectiveHandler(ChannelController.class, AlexaService.this)
                        .addDirectiveHandler(LaunchTarget.class, AlexaService.this)
                        .addDirectiveHandler(KeypadController.class, AlexaService.this)
                        .addDirectiveHandler(RemoteVideoPlayer.class, AlexaService.this)
                        .addDirectiveHandler(BrightnessController.class, AlexaService.this)
                        .addDirectiveHandler(WakeOnLANController.class, AlexaService.this)
                ;
            }
            if (!mAlexa.isRunning()) {
                // Starts with a getter rather than fixed strings, so the token and uuid are read
                // at each call and follow account changes.
                mAlexa.start(new AlexaInfoGetter());
            }


            Intent intent = new Intent();
            // Binds by explicit component in another package; BIND_AUTO_CREATE creates that
            // service if it is not running, and mServiceConnection fills mSmarthomeService once
            // connected.
            intent.setComponent(new ComponentName("com.ixlalor.tv.remote", "com.ixlalor.tv.remote.smarthome.SmarthomeService"));
            this.bindService(intent,mServiceConnection, BIND_AUTO_CREATE);
            mSmarthomeBound = true;
        }
    }

    /**
     * Each method delegates to the account singleton at call time; the uuid comes from the account
     * field named uuid.
     */
    public class AlexaInfoGetter implements AlexaInterface.InfoGetter {

        @Override
        public String getAccessToken() {
            return OnePlusAccount.getInstance().getAccessToken();
        }

        @Override
        public String getAccessTokenType() {
            return OnePlusAccount.getInstance().getAccessTokenType();
        }

        @Override
        public String getUUID() {
            return OnePlusAccount.getInstance().getAccountField("uuid");
        }

    }

    private class AlexaBinder extends IAlexaInterface.Stub {

        @Override
        public List<String> getSupportedSkills() throws RemoteException {
            // Speaker and InputController are always reported; the other two depend on the
            // smart-home proxy. For example, if the proxy is connected, getChannelController
            // returns an object and getPowerController throws, the list is Speaker,
            // InputController, ChannelController.
            List<String> skills = new ArrayList<>(4);
            skills.add("Speaker");
            skills.add("InputController");
            if (mSmarthomeService != null) {
                // Each remote call has its own try block, so a failure in one check does not hide
                // the other skill.
                try {
                    if (mSmarthomeService.getChannelController() != null){
                        skills.add("ChannelController");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (mSmarthomeService.getPowerController() != null){
                        skills.add("PowerController");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return skills;
        }
    }


    private class MyBroadcastReceiver extends BroadcastReceiver {
        static final String ACCOUNT_LOGIN = "com.ixlalor.tv.android.account.action.ACCOUNT_LOGIN";
        static final String ACCOUNT_LOGOUT = "com.ixlalor.tv.android.account.action.ACCOUNT_LOGOUT";
        static final String ACCOUNT_STATE_CHANGED = "com.ixlalor.tv.android.account.action.ACCOUNT_STATE_CHANGED";

        public MyBroadcastReceiver(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACCOUNT_LOGIN);
            filter.addAction(ACCOUNT_LOGOUT);
            filter.addAction(ACCOUNT_STATE_CHANGED);
            // Registered as not exported, so broadcasts from other apps do not reach it.
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            com.ixlalor.tv.common.Logger.d(TAG, "AlexaService.MyBroadcastReceiver.onReceive");
            if (intent == null) return;
            final String action = intent.getAction();
            com.ixlalor.tv.common.Logger.d(TAG, "action " + intent.getAction() + " instance " + AlexaService.this);
            if (ACCOUNT_STATE_CHANGED.equals(action)) {
                // state changes need no action
            } else if (ACCOUNT_LOGIN.equals(action)) {
                // Posted to the main looper so startOrStopAlexa runs on the same thread as
                // onStartCommand, never concurrently with it.
                new Handler(AlexaService.this.getMainLooper()).post(() -> {
                    startOrStopAlexa();
                });
            } else if (ACCOUNT_LOGOUT.equals(action)) {
                // Logout is handled after 10000 ms; startOrStopAlexa then reads the login state at
                // that moment, so a login in between keeps the client running.
                new Handler(AlexaService.this.getMainLooper()).postDelayed(() -> {
                    startOrStopAlexa();
                }, 10000);
            }
        }
    }
}
