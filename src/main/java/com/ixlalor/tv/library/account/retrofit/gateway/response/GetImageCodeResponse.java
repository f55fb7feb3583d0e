/*
 * The image code answer; its data holds the image as Base64 text, which must be decoded before it
 * can be shown.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.tv.library.account.model.GetImageCodeData;

public class GetImageCodeResponse extends CommonResponse {
    private GetImageCodeData data;

    public GetImageCodeData getData() {
        return data;
    }
}
