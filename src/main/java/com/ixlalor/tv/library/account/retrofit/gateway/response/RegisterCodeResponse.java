/*
 * The register code answer; its data carries the ticket that RegisterModel must send back with the
 * mailed code.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.tv.library.account.model.RegisterCodeData;

public class RegisterCodeResponse extends CommonResponse {
    private RegisterCodeData data;

    public RegisterCodeData getData() {
        return data;
    }
}
