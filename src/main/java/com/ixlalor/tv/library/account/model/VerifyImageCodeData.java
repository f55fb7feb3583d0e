package com.ixlalor.tv.library.account.model;

import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

/**
 * The account of an image-code sign-in.
 */
public class VerifyImageCodeData extends ResponseData {
    private String email;

    public String getEmail() {
        return email;
    }
}
