package com.ixlalor.tv.library.account.retrofit.authenticator;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.retrofit.ClientApi;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;
import com.ixlalor.tv.library.account.retrofit.params.AuthTokenParam;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.util.PreferenceUtil;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * On an authentication failure, fetches a new token through the gateway and blocks the OkHttp
 * thread until the refresh finishes. It then resends the failed request with the token in the
 * access_token query parameter and the Authorization header.
 */
public class TokenAuthenticator implements Authenticator {

    private static final String tag = TokenAuthenticator.class.getSimpleName();

    /**
     * The lock pairs notify in onComplete or onError with the wait below. token keeps the last
     * refreshed value and is shared by all calls on this instance, so authenticate serves one call
     * at a time.
     */
    private Object lock = new Object();
    private String token = "";

    @Override
    public synchronized Request authenticate(Route route, final Response response) {
        String accessToken = AccountSdk.getInstance(ApplicationContextHolder.getContext()).getAccessToken();
        // The lock is held from the request until wait() releases it, so the callback cannot
        // notify before the wait begins.
        synchronized (lock) {
            ClientApi.getInstance(ApplicationContextHolder.getContext())
                    .authTokenByGateway(new AuthTokenParam(accessToken).toParam(), new IAuthTokenCallback() {

                        @Override
                        public void onAuthToken(AuthTokenResponse authTokenResponse) {
                            // A null response or null data leaves both token and the stored token
                            // unchanged, so the retry reuses the earlier value.
                            if (authTokenResponse != null && authTokenResponse.getData() != null) {
                                token = authTokenResponse.getData().getToken();
                                PreferenceUtil.saveAuthToken(token);
                                Logger.i(tag, "Authenticate Failed! refresh new token");
                            }
                        }

                        @Override
                        public void onComplete() {
                            // onComplete or onError releases the waiting thread. The other
                            // callbacks leave it blocked until one of them arrives.
                            synchronized (lock) {
                                lock.notify();
                            }
                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            synchronized (lock) {
                                lock.notify();
                            }
                        }

                        @Override
                        public void onFailure(String errCode, String errMsg) {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });

            // Block until the token refresh callback signals completion
            try {
                // If interrupted, the interrupt is kept and the request is not retried.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return null;
            }
        }

        Request.Builder requestBuilder = response.request().newBuilder();
        // setQueryParameter replaces any existing access_token values with the stored token rather
        // than adding a second one.
        HttpUrl httpUrl = response.request().url().newBuilder().setQueryParameter("access_token", PreferenceUtil.getAuthToken()).build();
        // The token itself is masked in the log output
        Logger.i(tag, "new url=" + httpUrl.newBuilder().setQueryParameter("access_token", "***").build());
        return requestBuilder.url(httpUrl).header("Authorization", token).build();
    }
}
