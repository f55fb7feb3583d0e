package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * account.tv.authtoken: refreshes a user token. The field names are the keys the gateway reads.
 */
public class AuthTokenModel {
    private String token;

    public AuthTokenModel(String token) {
        this.token = token;
    }
}
