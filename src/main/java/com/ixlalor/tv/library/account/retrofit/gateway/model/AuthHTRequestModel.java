package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * account.tv.token.authlogin: an access token for the user of token, asked by packageName. The
 * field names are the keys the gateway reads.
 */
public class AuthHTRequestModel {
    private String token;
    private String packageName;
    private boolean isLogin;
    private String countryCode;

    public AuthHTRequestModel(String token, String packageName, boolean isLogin, String countryCode) {
        this.token = token;
        this.packageName = packageName;
        this.isLogin = isLogin;
        this.countryCode = countryCode;
    }
}
