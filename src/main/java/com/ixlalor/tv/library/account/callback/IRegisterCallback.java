/*
 * Takes a registration result in either of two forms, the gateway's RegisterResponse or an
 * AbstractResultData of RegisterData, through two onRegister overloads.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.RegisterData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterResponse;

public interface IRegisterCallback extends ICallback {
    void onRegister(RegisterResponse response);

    void onRegister(AbstractResultData<RegisterData> data);
}
