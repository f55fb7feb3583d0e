package com.ixlalor.tv.library.account.retrofit.params;

/**
 * An authorization code to exchange for an access token, with the client credentials.
 */
public class AuthAccessTokenParam extends AuthCodeParam {
    private String code;

    public AuthAccessTokenParam(String clientId, String clientSecret, String privateKey, String code) {
        super(clientId, clientSecret, privateKey);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
