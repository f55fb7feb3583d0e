/*
 * Turns Android system signals into DeviceState updates for registered observers. The constructor
 * registers three sources at once: a settings observer for the device name and screen brightness,
 * a receiver for screen on and off broadcasts, and a default-network callback. Each source funnels
 * into onDeviceUpdate, which calls every observer with a state and a string value such as "ON" or
 * NETWORK_CONNECTED.
 */
package com.ixlalor.tv.alexa.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

import com.ixlalor.tv.alexa.common.Config;
import com.ixlalor.tv.alexa.util.WeakRefListenersManager;
import com.ixlalor.tv.common.Logger;

import java.lang.ref.WeakReference;

public class DeviceMonitor {

	private static final String TAG = DeviceMonitor.class.getSimpleName();

	/**
	 * Both addObserver overloads hand the observer to this manager, one of them already wrapped in
	 * a WeakReference.
	 */
	private WeakRefListenersManager<Observer> mObservers = new WeakRefListenersManager<>();
	
	private SettingsContentObserver mSettingsObserver = null;
	private MyBroadcastReceiver mReceiver = null;
	private NetworkCallback mNetworkCallback = null;

	private Context mContext = null;

	public DeviceMonitor(Context context) {
		// Each inner object registers itself with the system inside its own constructor, so no
		// separate register call is needed.
		mSettingsObserver = new SettingsContentObserver(context, null);
		mReceiver = new MyBroadcastReceiver(context);
		mNetworkCallback = new NetworkCallback(context);
		mContext = context;
	}

	public void addObserver(WeakReference<Observer> observer) {
		mObservers.registerListener(observer);
	}

	public void addObserver(Observer observer) {
		mObservers.registerListener(observer);
	}

	protected void onDeviceUpdate(DeviceState state, String value) {
		// Fans one state and value pair out to each registered observer through the manager.
		mObservers.forEach(observer -> observer.onDeviceUpdate(state, value));
	}

	class SettingsContentObserver extends ContentObserver {

		private Context context = null;
		private Uri mChangeNameUri = null;

		public SettingsContentObserver(Context context, Handler handler) {
			super(handler);
			this.context = context;
			mChangeNameUri = Settings.Global.getUriFor(Settings.Global.DEVICE_NAME);
			Logger.d(TAG, "SettingsContentObserver device name:"
					+ Settings.Global.getString(this.context.getContentResolver(), Settings.Global.DEVICE_NAME));
			// notifyForDescendants is false, so only this exact URI, not paths under it, reports
			// changes.
			this.context.getContentResolver().registerContentObserver(mChangeNameUri, false, this);

			Uri screenBrightUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
			// Brightness changes also reach onChange, which passes on only device-name changes.
			this.context.getContentResolver().registerContentObserver(screenBrightUri, false, this);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			Logger.d(TAG, "selfChange " + selfChange + " uri " + uri);
			// URI comparison picks out device-name changes; the new name is stored in Config
			// before observers hear of it.
			if (mChangeNameUri.equals(uri)) {
				String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
				Logger.d(TAG, "SettingsContentObserver onChange:" + name);
				Config.setFriendlyName(name);
				onDeviceUpdate(DeviceState.DEVICE_NAME, name);
			}
		}
	}
	
	private class NetworkCallback extends ConnectivityManager.NetworkCallback {

		public NetworkCallback(Context context) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Tracks the system default network, so onAvailable and onLost follow switches of that
			// network.
			connMgr.registerDefaultNetworkCallback(this);
		}

		@Override
		public void onAvailable(Network network) {
			Logger.d(TAG, "################# onAvailable " + network.toString());
			// Availability maps to NETWORK_CONNECTED and loss to NETWORK_DISCONNECTED; AlexaImpl
			// reconnects on the first.
			onNetworkChanged(true);
		}

		@Override
		public void onLost(Network network) {
			Logger.d(TAG, "################# onLost " + network);
			onNetworkChanged(false);
		}
	}
	
	private void onNetworkChanged(boolean isConnected) {		
		onDeviceUpdate(DeviceState.CONNECTIVITY, isConnected ? NETWORK_CONNECTED : NETWORK_DISCONNECTED);
	}
	
	/**
	 * Exact values that observers compare with equals for CONNECTIVITY updates.
	 */
	public static final String NETWORK_CONNECTED = "connected";
	public static final String NETWORK_DISCONNECTED = "disconnected";
	
	private class MyBroadcastReceiver extends BroadcastReceiver {

		public MyBroadcastReceiver(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			// Screen on and off broadcasts reach only receivers registered at runtime, hence the
			// registration here.
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "DeviceMonitor.MyBroadcastReceiver onReceive called");
			if (intent == null)
				return;
			Logger.d(TAG, "action " + intent.getAction());
			// Both screen actions lead to the same check, since the reported state is read from
			// PowerManager rather than taken from the action.
			switch (intent.getAction()) {
			case Intent.ACTION_SCREEN_OFF:
				onPowerStateChanged();
				break;
			case Intent.ACTION_SCREEN_ON:
				onPowerStateChanged();
				break;
			default:
				break;
			}
		}
	}

	private void onPowerStateChanged() {
		PowerManager powerManager =  (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// isInteractive decides the value; e.g. a SCREEN_OFF broadcast that arrives while the
		// device is still interactive reports "ON".
		if (powerManager.isInteractive()) {
			onDeviceUpdate(DeviceState.POWER_STATE, "ON");
		} else {
			onDeviceUpdate(DeviceState.POWER_STATE, "OFF");
		}
	}

	public enum DeviceState {
		DEVICE_NAME, POWER_STATE, CONNECTIVITY, DISPLAY_BACKLIGHT
	}

	/**
	 * Implemented by AlexaImpl and by the event manager it registers in init(); the meaning of
	 * value depends on state.
	 */
	public interface Observer {
		void onDeviceUpdate(DeviceState state, String value);
	}
}
