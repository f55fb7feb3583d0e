/*
 * Takes a sign-out result in either of two forms, the gateway's LogoutResponse or an
 * AbstractResultData, through two overloads of onLogout.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LogoutResponse;

public interface ILogoutCallback extends ICallback {
    void onLogout(LogoutResponse response);

    void onLogout(AbstractResultData data);
}
