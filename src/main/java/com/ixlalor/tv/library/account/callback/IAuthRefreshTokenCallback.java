/*
 * Receives the RefreshTokenData of a token refresh, besides ICallback's outcome methods.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.RefreshTokenData;

public interface IAuthRefreshTokenCallback extends ICallback {
    void onAuthTokenRefresh(RefreshTokenData data);
}
