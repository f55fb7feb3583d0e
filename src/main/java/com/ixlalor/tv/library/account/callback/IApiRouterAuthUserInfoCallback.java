/*
 * Receives the ApiRouterUserInfoData of a user-info lookup, besides ICallback's outcome methods.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.ApiRouterUserInfoData;

public interface IApiRouterAuthUserInfoCallback extends ICallback {
    void onApiRouterResult(ApiRouterUserInfoData data);
}
