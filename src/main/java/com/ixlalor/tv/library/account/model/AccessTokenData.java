/*
 * Gson reads access_token and refresh_token into these fields, next to the inherited error fields
 * that mark a failed answer.
 */
package com.ixlalor.tv.library.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * An OAuth access token answer.
 */
public class AccessTokenData extends AbstractAuthResultData {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
