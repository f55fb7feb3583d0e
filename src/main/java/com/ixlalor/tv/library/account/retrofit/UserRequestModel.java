package com.ixlalor.tv.library.account.retrofit;

/**
 * Business model of {@link UserInfoRequest}: the asking app, the user token and the client kind.
 */
public class UserRequestModel {
    private String packageName;
    private String token;
    private int client;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setClient(int client) {
        this.client = client;
    }
}
