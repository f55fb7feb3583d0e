package com.ixlalor.tv.library.account.model;

import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

/**
 * The signed-in account: AccountStore keeps each field as the account's user data under the
 * field's name. A login refused until an image code is typed carries the ticket for that code.
 */
public class LoginData extends ResponseData {
    private String email;
    private String userId;
    private String token;
    private String expireTime;
    private String ticket;

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getTicket() {
        return ticket;
    }
}
