/*
 * Takes a password-reset result in either of two forms, the gateway's ResetPwdResponse or an
 * AbstractResultData of ResetPwdData, through two onReset overloads.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.ResetPwdData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdResponse;

public interface IResetPwdCallback extends ICallback {
    void onReset(ResetPwdResponse response);

    void onReset(AbstractResultData<ResetPwdData> data);
}
