/*
 * Wraps a parameter map as a JSON request body, serialized by GsonUtil and sent with media type
 * application/json.
 */
package com.ixlalor.tv.library.account.retrofit;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodyUtil {

    public static RequestBody toRequestBody(Map<String, Object> map) {
        return RequestBody.create(MediaType.parse("application/json"),
                GsonUtil.MapToJson(map));
    }
}
