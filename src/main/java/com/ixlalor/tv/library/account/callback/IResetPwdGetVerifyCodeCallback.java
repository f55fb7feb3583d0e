/*
 * Receives the ResetPwdCodeResponse whose data holds the ticket of the mailed reset code.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdCodeResponse;

public interface IResetPwdGetVerifyCodeCallback extends ICallback {
    void onVerifyCodeGot(ResetPwdCodeResponse response);
}
