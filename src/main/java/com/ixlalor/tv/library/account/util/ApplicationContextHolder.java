package com.ixlalor.tv.library.account.util;

import android.content.Context;

/**
 * The application context for the library's classes that are not given one.
 */
public class ApplicationContextHolder {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
