package com.ixlalor.tv.library.account.util;

/**
 * The app access token ClientApi's gateway calls carry; read and written from several io threads.
 */
public class AccessTokenHolder {
    private volatile String mAccessToken;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void clearAccessToken() {
        mAccessToken = null;
    }
}
