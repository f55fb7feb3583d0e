/*
 * Receives the gateway's LoginResponse whether the sign-in passed or not; LoginActivity reads ret
 * and errCode from it.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;

public interface ILoginCallback extends ICallback {
    void onLogin(LoginResponse response);
}
