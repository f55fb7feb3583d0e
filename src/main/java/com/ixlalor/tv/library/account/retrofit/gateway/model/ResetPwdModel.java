package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * account.tv.passwordreset: sets the password with the mailed code and its ticket. The field names
 * are the keys the gateway reads.
 */
public class ResetPwdModel {
    private String code;
    private String password;
    private String ticket;

    public ResetPwdModel(String code, String password, String ticket) {
        this.code = code;
        this.password = password;
        this.ticket = ticket;
    }
}
