/*
 * The reset code answer; its data carries the ticket that ResetPwdModel must send back with the
 * mailed code.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.tv.library.account.model.ResetPwdCodeData;

public class ResetPwdCodeResponse extends CommonResponse {
    private ResetPwdCodeData data;

    public ResetPwdCodeData getData() {
        return data;
    }
}
