/*
 * Holds the authorization code next to the inherited error fields; check those first.
 */
package com.ixlalor.tv.library.account.model;

/**
 * An OAuth authorization code answer.
 */
public class AuthCodeData extends AbstractAuthResultData {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
