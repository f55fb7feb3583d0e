package com.ixlalor.tv.library.account.retrofit.interceptor.header;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The REST calls set their headers themselves; requests go on as they are.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
