package com.ixlalor.tv.library.account.retrofit.gateway;

/**
 * Common values handed to the membership page as JSON.
 */
public class PublicModel {
    private String version;

    public void setVersion(String version) {
        this.version = version;
    }
}
