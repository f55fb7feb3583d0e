/*
 * Receives the AuthAccessTokenVerifyData that a token check returns, besides ICallback's outcome
 * methods.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AuthAccessTokenVerifyData;

public interface IAuthAccessTokenVerifyCallback extends ICallback {
    void onVerifyResult(AuthAccessTokenVerifyData data);
}
