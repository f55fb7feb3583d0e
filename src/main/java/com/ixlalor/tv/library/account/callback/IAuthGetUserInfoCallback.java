/*
 * Receives the AuthUserInfoData of a user-info request, besides ICallback's outcome methods.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AuthUserInfoData;

public interface IAuthGetUserInfoCallback extends ICallback {
    void onGetUserInfo(AuthUserInfoData data);
}
