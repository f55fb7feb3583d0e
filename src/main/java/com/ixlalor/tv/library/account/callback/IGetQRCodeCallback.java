/*
 * Receives a QRCodeResponse both when getting a sign-in QR code and when polling it.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.retrofit.gateway.response.QRCodeResponse;

public interface IGetQRCodeCallback extends ICallback {
    void onQRCodeGot(QRCodeResponse response);
}
