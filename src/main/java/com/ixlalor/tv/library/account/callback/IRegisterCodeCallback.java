/*
 * Receives the RegisterCodeResponse whose data holds the ticket for the mailed registration code.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterCodeResponse;

public interface IRegisterCodeCallback extends ICallback {
    void onRegisterCode(RegisterCodeResponse response);
}
