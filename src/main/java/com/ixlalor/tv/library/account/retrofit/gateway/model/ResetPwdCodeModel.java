package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * account.tv.passwordreset.verifycode.get: mails a password reset code to the account. The field
 * names are the keys the gateway reads.
 */
public class ResetPwdCodeModel {
    private String account;

    public ResetPwdCodeModel(String account) {
        this.account = account;
    }
}
