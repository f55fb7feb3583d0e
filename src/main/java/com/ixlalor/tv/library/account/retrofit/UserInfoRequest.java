package com.ixlalor.tv.library.account.retrofit;

import com.ixlalor.alita.sdk.request.BaseRequest;

/**
 * Gateway call for the user a token belongs to; the answer is a {@link UserInfoResponse}.
 */
public class UserInfoRequest extends BaseRequest<UserInfoResponse> {
    @Override
    protected String method() {
        return "user.info.get";
    }
}
