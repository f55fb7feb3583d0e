/*
 * Holds the three client credentials, set only by the constructor and read through getters, with
 * nothing here changing them afterwards. AuthAccessTokenParam extends it to add the code, and
 * neither class builds a parameter map itself.
 */
package com.ixlalor.tv.library.account.retrofit.params;

/**
 * The client credentials to ask for an authorization code with.
 */
public class AuthCodeParam {
    private String clientId;
    private String clientSecret;
    private String privateKey;

    public AuthCodeParam(String clientId, String clientSecret, String privateKey) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.privateKey = privateKey;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
