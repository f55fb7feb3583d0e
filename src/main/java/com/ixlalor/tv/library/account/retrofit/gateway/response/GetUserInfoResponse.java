/*
 * The user lookup answer; its data is a QueryUserByTokenData with the email and userId the token
 * belongs to.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.tv.library.account.model.QueryUserByTokenData;

public class GetUserInfoResponse extends CommonResponse {
    private QueryUserByTokenData data;

    public QueryUserByTokenData getData() {
        return data;
    }
}
