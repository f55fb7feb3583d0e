package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * Mails a register code to the account (WebConstants.Path.GatewayMethod.REGISTER_CODE). The field
 * names are the keys the gateway reads.
 */
public class RegisterCodeModel {
    private String account;

    public RegisterCodeModel(String account) {
        this.account = account;
    }
}
