/*
 * Contract for tracking account login, the access token and the MQTT credentials tied to it;
 * observers can be registered directly or through a weak reference.
 */
package com.ixlalor.tv.alexa.account;

import java.lang.ref.WeakReference;

public interface AccountMonitorInterface {
    void addObserver(WeakReference<Observer> weakObserver);
    void addObserver(Observer observer);
    boolean isLogin();
    void fetchMqttAccount();
    void refreshMqttAccount();
    AccountModel getAccountModel();
    String getAccessToken();
    String getAccessTokenType();
    String getMqttUsername();
    String getMqttPwd();
    String getUUID();

    interface Observer {
        void onLogin();
        void onLogout();
    }
}
