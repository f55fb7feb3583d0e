package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * account.tv.logout: signs the user token out. The field names are the keys the gateway reads.
 */
public class LogoutModel {
    private String token;

    public LogoutModel(String token) {
        this.token = token;
    }
}
