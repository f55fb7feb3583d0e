/*
 * Forwards every line OkHttp's logging interceptor emits to the app's Logger as a debug entry
 * under the fixed tag HttpLogger.
 */
package com.ixlalor.tv.library.account.retrofit.logger;

import com.ixlalor.tv.common.Logger;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp's request log, into the app's log.
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {
    private static final String TAG = "HttpLogger";

    @Override
    public void log(String message) {
        Logger.d(TAG, message);
    }
}
