/*
 * Receives an AuthCodeData, or on failure an error and its description.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AuthCodeData;

public interface IAuthCodeCallback extends ICallback {
    void onAuthCode(AuthCodeData data);

    void onFailure(String error, String errorDescription);
}
