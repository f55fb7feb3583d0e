/*
 * Takes the result of a user lookup by token in either of two forms, the gateway's
 * GetUserInfoResponse or an AbstractResultData of QueryUserByTokenData, through two onQuery
 * overloads.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.QueryUserByTokenData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetUserInfoResponse;

public interface IQueryUserByTokenCallback extends ICallback {
    void onQuery(GetUserInfoResponse response);

    void onQuery(AbstractResultData<QueryUserByTokenData> data);
}
