/*
 * Serves both asking for a QR code and polling it; data is a GetQRCodeData with the code or the
 * account.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.tv.library.account.model.GetQRCodeData;

public class QRCodeResponse extends CommonResponse {
    private GetQRCodeData data;

    public GetQRCodeData getData() {
        return data;
    }
}
