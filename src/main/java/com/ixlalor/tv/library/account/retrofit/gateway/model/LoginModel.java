package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * Gateway login (WebConstants.Path.GatewayMethod.LOGIN). The field names are the keys the gateway
 * reads.
 */
public class LoginModel {
    private String account;
    private String password;

    public LoginModel(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
