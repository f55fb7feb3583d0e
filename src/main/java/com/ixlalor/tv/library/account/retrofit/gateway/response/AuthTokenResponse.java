/*
 * The token refresh answer; its data is an AuthTokenData, which extends LoginData and so carries
 * the account fields.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.tv.library.account.model.AuthTokenData;

public class AuthTokenResponse extends CommonResponse {
    private AuthTokenData data;

    public AuthTokenData getData() {
        return data;
    }
}
