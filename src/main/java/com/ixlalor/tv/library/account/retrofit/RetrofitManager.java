/*
 * Builds the Retrofit instance for the account API. It uses an OkHttp client with header,
 * parameter and logging interceptors, five second timeouts and a token authenticator, plus RxJava2
 * call adapting and Gson conversion. Each newRetrofit call creates a fresh client and Retrofit.
 */
package com.ixlalor.tv.library.account.retrofit;

import com.ixlalor.tv.library.account.retrofit.authenticator.TokenAuthenticator;
import com.ixlalor.tv.library.account.retrofit.interceptor.ParamsInterceptor;
import com.ixlalor.tv.library.account.retrofit.interceptor.header.HeaderInterceptor;
import com.ixlalor.tv.library.account.retrofit.logger.HttpLogger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

 class RetrofitManager {

    /**
     * Timeouts are in milliseconds: 5 * 1000 = 5000 ms, five seconds each.
     */
    private static final long DEFAULT_CONN_TIME_OUT = 5 * 1000;
    private static final long DEFAULT_READ_TIME_OUT = 5 * 1000;
    private static final long DEFAULT_WRITE_TIME_OUT = 5 * 1000;

    public static Retrofit newRetrofit() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Application interceptors run in the order added, so the logger sees each request after
        // the headers and parameters were put on it.
        okHttpBuilder.addInterceptor(new HeaderInterceptor());
        okHttpBuilder.addInterceptor(new ParamsInterceptor());
        okHttpBuilder.addInterceptor(new HttpLoggingInterceptor(new HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BASIC));
        okHttpBuilder.connectTimeout(DEFAULT_CONN_TIME_OUT, TimeUnit.MILLISECONDS);
        // OkHttp calls the authenticator on a 401 response and sends the request it returns; a
        // null return gives up the retry.
        okHttpBuilder.authenticator(new TokenAuthenticator());
        okHttpBuilder.writeTimeout(DEFAULT_WRITE_TIME_OUT, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.MILLISECONDS);
        okHttpBuilder.retryOnConnectionFailure(true);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(okHttpBuilder.build());
        retrofitBuilder.baseUrl(ClientApi.BASE_URL);
        // Lets service interfaces return RxJava2 types, while the Gson converter turns response
        // bodies into objects.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        return retrofitBuilder.build();

    }

}
