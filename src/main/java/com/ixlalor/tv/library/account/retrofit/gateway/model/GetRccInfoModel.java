package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * member.tv.h5.card.fetch: the user's membership card for this TV. The field names are the keys
 * the gateway reads.
 */
public class GetRccInfoModel {
    private String token;
    private String imei;

    public GetRccInfoModel(String token, String imei) {
        this.token = token;
        this.imei = imei;
    }
}
