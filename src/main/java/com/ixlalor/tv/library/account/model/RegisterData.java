package com.ixlalor.tv.library.account.model;

import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

/**
 * The account just registered and signed in: AccountStore keeps each field as the account's user
 * data under the field's name.
 */
public class RegisterData extends ResponseData {
    private String email;
    private String userId;
    private String token;
    private String expireTime;

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}
