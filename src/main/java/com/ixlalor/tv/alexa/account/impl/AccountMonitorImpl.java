/*
 * Keeps the MQTT sign-up credentials for the current account in step with login and logout
 * broadcasts. Construction registers a network callback and a receiver, then reloads a sign-up
 * saved in the app's files directory. A login broadcast starts an MqttAccountFetcher whose success
 * callback keeps the model in memory, writes it to MqttAccountSignUp.json and calls onLogin on
 * observers; logout stops the fetcher, clears memory and file, and calls onLogout. Username and
 * password are derived from the held model on each call.
 */
package com.ixlalor.tv.alexa.account.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;

import com.ixlalor.tv.alexa.account.AccountInfo;
import com.ixlalor.tv.alexa.account.AccountModel;
import com.ixlalor.tv.alexa.account.AccountMonitorInterface;
import com.ixlalor.tv.alexa.model.SignUpModel;
import com.ixlalor.tv.alexa.util.AesTool;
import com.ixlalor.tv.alexa.util.WeakRefListenersManager;
import com.ixlalor.tv.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class AccountMonitorImpl implements AccountMonitorInterface {
    private static final String TAG = AccountMonitorImpl.class.getSimpleName();
    private static AccountMonitorImpl sImpl = null;

    private WeakRefListenersManager<AccountMonitorInterface.Observer> mObservers
            = new WeakRefListenersManager<>();

    /**
     * Latest accepted sign-up; null until loaded or fetched, and reset on logout.
     */
    private SignUpModel mMqttSignUpModel = null;

    private MqttAccountFetcher mMqttAccountFetcher = null;

    private ConnectivityManager.NetworkCallback mNetworkCallback = null;

    private AccountBroadcastReceiver mAccountBR = null;
    private AccountInfo mAcccountInfo = null;

    public static AccountMonitorInterface getInstance(AccountInfo info) {
        if (sImpl == null) {
            sImpl = new AccountMonitorImpl(info);
        } else {
            sImpl.mAcccountInfo = info;
        }
        return sImpl;
    }

    /**
     * The saved file is loaded last, so a sign-up fetched in an earlier run makes isLogin true
     * before any broadcast arrives.
     */
    private AccountMonitorImpl(AccountInfo info) {
        mAcccountInfo = info;
        mNetworkCallback = new NetworkCallback(
                mAcccountInfo.getApplicationContext()
        );

        mAccountBR = new AccountBroadcastReceiver(
                mAcccountInfo.getApplicationContext()
        );

        tryLoadMqttAccount();
    }

    public void addObserver(WeakReference<Observer> weakObserver) {
        mObservers.registerListener(weakObserver);
    }

    public void addObserver(Observer observer) {
        mObservers.registerListener(observer);
    }

    /**
     * There is no separate login flag: a login broadcast alone does not make this true until a
     * fetch succeeds.
     */
    public boolean isLogin() {
        return !getMqttUsername().isEmpty();
    }

    /**
     * At most one fetch runs: if one is in progress this returns; an idle fetcher has its listener
     * cleared before being stopped, so it cannot report into the new state, and a fresh fetcher
     * replaces it.
     */
    public void fetchMqttAccount() {
        if (mMqttAccountFetcher != null) {
            if (mMqttAccountFetcher.isFetching()) {
                Logger.w(TAG, "mqtt account is fetching, don't try again");
                return;
            }

            mMqttAccountFetcher.setListener(null);
            mMqttAccountFetcher.stopFetch();
            mMqttAccountFetcher = null;

        }

        mMqttAccountFetcher = new MqttAccountFetcher();
        // Runs on the fetcher's Timer thread, so observers are called there; the model is kept and
        // observers notified even if the file write fails.
        mMqttAccountFetcher.setListener(signUpModel -> {
            mMqttSignUpModel = signUpModel;
            saveMqttAccount(mMqttSignUpModel);
            mObservers.forEach(observer -> observer.onLogin());
        });

        mMqttAccountFetcher.startFetch();
    }

    /**
     * Deleting first keeps a stale sign-up from reloading at next start; the in-memory model stays
     * until a new fetch succeeds, and a fetch already running is not restarted.
     */
    public void refreshMqttAccount() {
        deleteMqttAccountFile();
        fetchMqttAccount();
    }

    public AccountModel getAccountModel() {
        return new AccountModel(getAccessToken(), getAccessTokenType());
    }

    /**
     * Keeps the model only when ret equals "1", the fetcher's success test; a missing file, failed
     * load or other ret leaves none.
     */
    private void tryLoadMqttAccount() {
        Logger.d(TAG, "tryLoadMqttAccount ...");
        File file = new File(mAcccountInfo.getApplicationContext().getFilesDir() + File.separator + "MqttAccountSignUp.json");
        if (!file.exists()) {
            return;
        }

        mMqttSignUpModel = SignUpModel.load(file.getAbsolutePath());
        if (mMqttSignUpModel == null) {
            return;
        }

        if (!String.valueOf(1).equals(mMqttSignUpModel.getRet())) {
            mMqttSignUpModel = null;
        }
    }

    public String getAccessToken() {
        return mAcccountInfo.getAccessToken();
    }

    public String getAccessTokenType() {
        return mAcccountInfo.getAccessTokenType();
    }

    /**
     * Runs the stored key, IV and username through AesTool.doAesCbc on every call and builds a
     * String from the bytes with the platform charset; the password getter does the same with its
     * own field.
     */
    public String getMqttUsername() {
        if (mMqttSignUpModel == null) {
            return "";
        }

        byte[] data = AesTool.doAesCbc(mMqttSignUpModel.getData().getKey(), mMqttSignUpModel.getData().getIv(), mMqttSignUpModel.getData().getUsername());
        Logger.i(TAG, "using mqtt username [" + mMqttSignUpModel.getData().getUsername() + "]  [" + new String(data) + "]");


        return new String(data);

    }

    public String getMqttPwd() {
        if (mMqttSignUpModel == null) {
            return "";
        }

        byte[] data = AesTool.doAesCbc(mMqttSignUpModel.getData().getKey(), mMqttSignUpModel.getData().getIv(), mMqttSignUpModel.getData().getPassowrd());
        Logger.i("using mqtt pwd");
        return new String(data);
    }

    public String getUUID() {
        return mAcccountInfo.getUUID();
    }

    private void deleteMqttAccountFile() {
        File file = new File(mAcccountInfo.getApplicationContext().getFilesDir() + File.separator + "MqttAccountSignUp.json");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Write errors are only printed, so the caller carries on with the in-memory model.
     */
    private void saveMqttAccount(SignUpModel model) {
        File file = new File(mAcccountInfo.getApplicationContext().getFilesDir() + File.separator + "MqttAccountSignUp.json");
        if (file.exists()) {
            file.delete();
        }

        try (OutputStream os = new FileOutputStream(file)) {
            os.write(model.toJson().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Observers hear onLogin only later, from the fetch callback.
     */
    private void onLogin() {
        fetchMqttAccount();
    }

    /**
     * Model and file are cleared before observers are told, so isLogin is already false inside
     * onLogout.
     */
    private void onLogout() {
        if (mMqttAccountFetcher != null) {
            mMqttAccountFetcher.stopFetch();
            mMqttAccountFetcher = null;
        }

        mMqttSignUpModel = null;

        deleteMqttAccountFile();
        mObservers.forEach(observer -> observer.onLogout());
    }

    /**
     * When a default network appears during a fetch, startFetch resets the delay to zero and
     * cancels the pending timer, so an attempt waiting up to 128 seconds runs at once; an idle or
     * absent fetcher is left alone.
     */
    private class NetworkCallback extends ConnectivityManager.NetworkCallback {
        public NetworkCallback(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerDefaultNetworkCallback(this);
        }

        @Override
        public void onAvailable(Network network) {
            if (mMqttAccountFetcher != null) {
                if (mMqttAccountFetcher.isFetching()) {
                    mMqttAccountFetcher.startFetch();
                }
            }
        }
    }

    /**
     * Registered as not exported, so other apps' broadcasts are not delivered; onReceive runs on
     * the main thread, while the fetch it may start runs on the fetcher's timer.
     */
    private class AccountBroadcastReceiver extends BroadcastReceiver {

        static final String ACCOUNT_LOGIN = "com.ixlalor.tv.android.account.action.ACCOUNT_LOGIN";

        static final String ACCOUNT_LOGOUT = "com.ixlalor.tv.android.account.action.ACCOUNT_LOGOUT";

        static final String ACCOUNT_STATE_CHANGED = "com.ixlalor.tv.android.account.action.ACCOUNT_STATE_CHANGED";

        public AccountBroadcastReceiver(Context context) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACCOUNT_LOGIN);
            intentFilter.addAction(ACCOUNT_LOGOUT);
            intentFilter.addAction(ACCOUNT_STATE_CHANGED);
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "AccountMonitor.MyBroadcastReceiver.onReceive");
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();

            Logger.d(TAG, "action "+intent.getAction()+" instance " + AccountMonitorImpl.this);
            if (ACCOUNT_STATE_CHANGED.equals(action)) {
                // state changes are ignored
            } else if (ACCOUNT_LOGIN.equals(action)) {
                onLogin();
            } else if (ACCOUNT_LOGOUT.equals(action)) {
                onLogout();
            }
        }
    }
}
