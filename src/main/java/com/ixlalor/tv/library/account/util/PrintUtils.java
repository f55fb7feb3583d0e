package com.ixlalor.tv.library.account.util;

import com.google.gson.Gson;

/**
 * JSON text of an object, for the logs.
 */
public class PrintUtils {
    public static String objectToJsonString(Object object) {
        return new Gson().toJson(object);
    }
}
