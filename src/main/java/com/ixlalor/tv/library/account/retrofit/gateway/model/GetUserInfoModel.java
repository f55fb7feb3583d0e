package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * user.get.internal: the user a token belongs to. The field names are the keys the gateway reads.
 */
public class GetUserInfoModel {
    private String token;

    public GetUserInfoModel(String token) {
        this.token = token;
    }
}
