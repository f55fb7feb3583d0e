/*
 * A gateway answer whose data is a bare string rather than a payload object.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;

public class AuthHTResponse extends CommonResponse {
    private String data;

    public String getData() {
        return data;
    }
}
