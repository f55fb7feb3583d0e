package com.ixlalor.tv.library.account.retrofit.params;

/**
 * The access token to ask the API router for the user info with.
 */
public class ApiRouterAuthUserInfoParam {
    private String accessToken;

    public ApiRouterAuthUserInfoParam(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
