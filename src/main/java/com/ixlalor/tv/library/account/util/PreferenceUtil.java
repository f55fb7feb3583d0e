package com.ixlalor.tv.library.account.util;

import android.content.Context;

/**
 * Shared preferences of the library. The refreshed user token is kept under one key, whichever
 * caller saves it.
 */
public class PreferenceUtil {
    private static final String PREF_NAME = "op_user_pref";
    private static final String KEY_AUTH_TOKEN = "auth_token";

    public static void saveToken(String token) {
        saveAuthToken(token);
    }

    public static void saveAuthToken(String token) {
        putString(PREF_NAME, KEY_AUTH_TOKEN, token);
    }

    public static String getAuthToken() {
        return ApplicationContextHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_AUTH_TOKEN, "");
    }

    public static void putString(String prefName, String key, String value) {
        ApplicationContextHolder.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}
