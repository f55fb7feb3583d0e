/*
 * The registration answer; its data is a RegisterData with the new account's email, token and
 * expiry.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.tv.library.account.model.RegisterData;

public class RegisterResponse extends CommonResponse {
    private RegisterData data;

    public RegisterData getData() {
        return data;
    }
}
