/*
 * Facade for account monitoring: every method forwards to one shared AccountMonitorImpl, so all
 * instances see the same login state, stored MQTT credentials and observers.
 */
package com.ixlalor.tv.alexa.account;

import com.ixlalor.tv.alexa.account.impl.AccountMonitorImpl;

import java.lang.ref.WeakReference;

public class AccountMonitor implements AccountMonitorInterface {
    private AccountMonitorInterface mDelegate = null;

    /**
     * The first construction creates the shared monitor; later ones only swap in the new
     * AccountInfo, while the network callback and broadcast receiver stay registered against the
     * first info's context.
     */
    public AccountMonitor(AccountInfo accountInfo) {
        mDelegate = AccountMonitorImpl.getInstance(accountInfo);
    }

    @Override
    public void addObserver(WeakReference<Observer> weakObserver) {
        mDelegate.addObserver(weakObserver);
    }

    @Override
    public void addObserver(Observer observer) {
        mDelegate.addObserver(observer);
    }

    /**
     * Delegates to the shared monitor, where login means MQTT credentials are held.
     */
    @Override
    public boolean isLogin() {
        return mDelegate.isLogin();
    }

    @Override
    public void fetchMqttAccount() {
        mDelegate.fetchMqttAccount();
    }

    @Override
    public void refreshMqttAccount() {
        mDelegate.refreshMqttAccount();
    }

    @Override
    public AccountModel getAccountModel() {
        return mDelegate.getAccountModel();
    }

    @Override
    public String getAccessToken() {
        return mDelegate.getAccessToken();
    }

    @Override
    public String getAccessTokenType() {
        return mDelegate.getAccessTokenType();
    }

    @Override
    public String getMqttUsername() {
        return mDelegate.getMqttUsername();
    }

    @Override
    public String getMqttPwd() {
        return mDelegate.getMqttPwd();
    }

    @Override
    public String getUUID() {
        return mDelegate.getUUID();
    }
}
