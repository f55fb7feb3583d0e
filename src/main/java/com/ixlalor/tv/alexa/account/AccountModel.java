package com.ixlalor.tv.alexa.account;

/**
 * The account's access token and its type, as events carry them in their scope.
 */
public class AccountModel {
    private String mAccessToken;
    private String mAccessTokenType;

    public AccountModel(String accessToken, String accessTokenType) {
        mAccessToken = accessToken;
        mAccessTokenType = accessTokenType;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessTokenType() {
        return mAccessTokenType;
    }
}
