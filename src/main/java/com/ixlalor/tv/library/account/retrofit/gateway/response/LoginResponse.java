/*
 * The login answer; its data is a LoginData, whose ticket is set when an image code must be typed
 * first.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.tv.library.account.model.LoginData;

public class LoginResponse extends CommonResponse {
    private LoginData data;

    public LoginData getData() {
        return data;
    }
}
