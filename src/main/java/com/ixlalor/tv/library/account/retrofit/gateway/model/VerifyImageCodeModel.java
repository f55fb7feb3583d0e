package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * account.tv.login.imagecode.verify: checks the code typed for an image code. The field names are
 * the keys the gateway reads.
 */
public class VerifyImageCodeModel {
    private String imageCode;
    private String ticket;

    public VerifyImageCodeModel(String imageCode, String ticket) {
        this.imageCode = imageCode;
        this.ticket = ticket;
    }
}
