/*
 * Receives the gateway's AuthTokenResponse, or an error code and message on failure;
 * AccountSdk.authToken hands it to ClientApi.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;

public interface IAuthTokenCallback extends ICallback {
    void onAuthToken(AuthTokenResponse response);

    void onFailure(String errCode, String msg);
}
