package com.ixlalor.tv.library.account.model;

import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

/**
 * A QR code to show, or, once a phone has confirmed it, the account signed in with it: AccountStore
 * keeps each field as the account's user data under the field's name.
 */
public class GetQRCodeData extends ResponseData {
    private String qrcode;
    private String email;
    private String userId;
    private String token;
    private String expireTime;

    public String getQrcode() {
        return qrcode;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}
