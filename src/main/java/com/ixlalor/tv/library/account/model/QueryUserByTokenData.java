/*
 * The email and userId of the token's owner, carried as the data of a GetUserInfoResponse.
 */
package com.ixlalor.tv.library.account.model;

import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

/**
 * The user a token belongs to.
 */
public class QueryUserByTokenData extends ResponseData {
    private String email;
    private String userId;

    public String getEmail() {
        return email;
    }

    public String getUserId() {
        return userId;
    }
}
