/*
 * Receives an access token as AccessTokenData, or an error code with its description on failure.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AccessTokenData;

public interface IAuthAccessTokenCallback extends ICallback {
    void onAuthAccessToken(AccessTokenData data);

    void onFailure(String error, String errorDescription);
}
