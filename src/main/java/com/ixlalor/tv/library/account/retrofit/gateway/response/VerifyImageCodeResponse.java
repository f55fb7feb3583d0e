/*
 * The image code check answer; its data is a VerifyImageCodeData holding the email of the
 * signed-in account.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.tv.library.account.model.VerifyImageCodeData;

public class VerifyImageCodeResponse extends CommonResponse {
    private VerifyImageCodeData data;

    public VerifyImageCodeData getData() {
        return data;
    }
}
