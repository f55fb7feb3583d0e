/*
 * The answer to UserInfoRequest; its data is a UserInfoByTokenData holding the ret value.
 */
package com.ixlalor.tv.library.account.retrofit;

import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.tv.library.account.model.UserInfoByTokenData;

public class UserInfoResponse extends CommonResponse {
    private UserInfoByTokenData data;

    public UserInfoByTokenData getData() {
        return data;
    }
}
