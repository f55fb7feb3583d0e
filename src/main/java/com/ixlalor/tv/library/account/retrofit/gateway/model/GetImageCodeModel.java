package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * account.tv.login.imagecode.get: an image code of that size for the ticket. The field names are
 * the keys the gateway reads.
 */
public class GetImageCodeModel {
    private int width;
    private int height;
    private String ticket;

    public GetImageCodeModel(int width, int height, String ticket) {
        this.width = width;
        this.height = height;
        this.ticket = ticket;
    }
}
