/*
 * Receives the VerifyImageCodeResponse for the picture characters the user typed.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.retrofit.gateway.response.VerifyImageCodeResponse;

public interface IVerifyImageCodeCallback extends ICallback {
    void onVerifyResult(VerifyImageCodeResponse response);
}
