package com.ixlalor.tv.library.account.model;

/**
 * The user info the gateway gives for a user token.
 */
public class UserInfoByTokenData {
    private String ret;

    public void setRet(String ret) {
        this.ret = ret;
    }
}
