/*
 * Receives a router user-info result as UserInfoByTokenData, besides ICallback's outcome methods.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.UserInfoByTokenData;

public interface IApiRouterAuthUserInfoCallbackV2 extends ICallback {
    void onApiRouterResult(UserInfoByTokenData data);
}
