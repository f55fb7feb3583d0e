package com.ixlalor.tv.library.account.model;

/**
 * The user info answer of the API router. A ret of "1" means success.
 */
public class ApiRouterUserInfoData {
    private String ret;

    public String getRet() {
        return ret;
    }
}
