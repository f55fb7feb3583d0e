/*
 * Serializes a string-keyed map to JSON text with a new Gson per call, declaring the
 * HashMap<String, Object> type token.
 */
package com.ixlalor.tv.library.account.retrofit;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class GsonUtil {
    public static String MapToJson(Map<String, Object> map) {
        Gson gson = new Gson();
        return gson.toJson(map, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }
}
