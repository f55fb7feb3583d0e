/*
 * Supplies account data to the monitor: the access token, token type and UUID are read from the
 * InfoGetter on every call, not cached, and the stored Context is handed out for file and
 * system-service access. It keeps its own weak-reference observer list, separate from the
 * monitor's.
 */
package com.ixlalor.tv.alexa.account;

import android.content.Context;

import com.ixlalor.tv.alexa.AlexaInterface;
import com.ixlalor.tv.alexa.util.WeakRefListenersManager;
import com.ixlalor.tv.common.Logger;

import java.lang.ref.WeakReference;

public final class AccountInfo {
    private static final String TAG = AccountInfo.class.getSimpleName();

    private AlexaInterface.InfoGetter mInfoGetter = null;

    private Context mContext = null;

    private WeakRefListenersManager<Observer> mObservers
            = new WeakRefListenersManager<>();

    public AccountInfo(AlexaInterface.InfoGetter infoGetter, Context context) {
        mInfoGetter = infoGetter;
        mContext = context;
    }

    /**
     * Returns the constructor's context unchanged; AccountMonitorImpl uses it for its files
     * directory, the connectivity service and receiver registration.
     */
    public Context getApplicationContext() {
        return mContext;
    }

    public String getAccessToken() {
        return mInfoGetter.getAccessToken();
    }
    public String getAccessTokenType() {
        return mInfoGetter.getAccessTokenType();
    }

    public String getUUID() {
        Logger.d(TAG, "AccountInfo.getUUID");
        return mInfoGetter.getUUID();
    }

    public void addObserver(WeakReference<Observer> weakObserver) {
        mObservers.registerListener(weakObserver);
    }

    public void addObserver(Observer observer) {
        mObservers.registerListener(observer);
    }

    interface Observer {
        void onLogin();
        void onLogout();
    }
}
