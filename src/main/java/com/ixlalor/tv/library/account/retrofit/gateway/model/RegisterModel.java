package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * Registers with the mailed code and the ticket that came with it
 * (WebConstants.Path.GatewayMethod.REGISTER). The field names are the keys the gateway reads.
 */
public class RegisterModel {
    private String code;
    private String password;
    private String ticket;

    public RegisterModel(String code, String password, String ticket) {
        this.code = code;
        this.password = password;
        this.ticket = ticket;
    }
}
