/*
 * Calls ClientApi and AccountSdk directly against the test gateway and records every callback with
 * AccountJobsTest.Calls. Each test then checks which callback methods fired and with what
 * arguments. Every test starts from a fresh TV application, and most first sign a user in so the
 * token and partner calls have a session. The cases are a gateway error answer, an OAuth error
 * answer, a retry after a rejected app token, and a partner's code, token, refresh and user-info
 * calls.
 */
package com.ixlalor.tv.library.account.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixlalor.tv.account.AccountJobsTest;
import com.ixlalor.tv.account.AccountJobsTest.Calls;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.callback.IApiRouterAuthUserInfoCallback;
import com.ixlalor.tv.library.account.callback.IApiRouterAuthUserInfoCallbackV2;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenVerifyCallback;
import com.ixlalor.tv.library.account.callback.IAuthCodeCallback;
import com.ixlalor.tv.library.account.callback.IAuthGetUserInfoCallback;
import com.ixlalor.tv.library.account.callback.IAuthRefreshTokenCallback;
import com.ixlalor.tv.library.account.callback.ILoginCallback;
import com.ixlalor.tv.library.account.callback.IQueryUserByTokenCallback;
import com.ixlalor.tv.library.account.model.AccessTokenData;
import com.ixlalor.tv.library.account.model.ApiRouterUserInfoData;
import com.ixlalor.tv.library.account.model.AuthCodeData;
import com.ixlalor.tv.library.account.model.AuthUserInfoData;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.model.RefreshTokenData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetUserInfoResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;
import com.ixlalor.tv.library.account.retrofit.params.ApiRouterAuthUserInfoParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthAccessTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.QueryUserByTokenParam;
import com.ixlalor.tv.library.account.util.AccessTokenHolder;
import com.ixlalor.tv.testing.TestHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** How ClientApi hands the gateway's and the OAuth service's answers to its callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ClientApiRulesTest {

    /**
     * A wrong password makes the gateway answer ret 0 with errCode 100402. The callback gets the
     * whole answer in onLogin and an error whose message is errMsg in onError, with no onSuccess.
     */
    @Test
    public void aGatewayErrorAnswerReachesOnErrorWithItsMessage() throws Exception {
        Application app = AccountJobsTest.freshTv();
        TestHosts.start().addUser("typo@example.com", "right-password");
        Calls calls = new Calls();
        // params takes alternating keys and values.
        ClientApi.getInstance(app).loginByGateway(AccountJobsTest.params("account", "typo@example.com",
                "password", "wrong-password"), calls.of(ILoginCallback.class));
        calls.await("onComplete");

        LoginResponse answer = (LoginResponse) calls.last("onLogin")[0];
        assertEquals("0", answer.getRet());
        assertEquals("100402", answer.getErrCode());
        assertEquals(answer.getErrMsg(), ((Throwable) calls.last("onError")[0]).getMessage());
        assertNull(calls.last("onSuccess"));
    }

    /**
     * No user is needed: an unknown code gets the invalid_grant answer, and onFailure receives its
     * error and description.
     */
    @Test
    public void anOAuthErrorAnswerReachesOnFailureWithItsCode() throws Exception {
        Application app = AccountJobsTest.freshTv();
        Calls calls = new Calls();
        ClientApi.getInstance(app).authAccessToken(AccountJobsTest.params("grant_type", "authorization_code",
                "code", "no-such-code", "client_id", "tv-account", "client_secret", "tv-account-secret"),
                calls.of(IAuthAccessTokenCallback.class));
        calls.await("onComplete");

        Object[] failure = calls.last("onFailure", 2);
        assertEquals("invalid_grant", failure[0]);
        assertEquals("Invalid authorization code", failure[1]);
        assertNull(calls.last("onSuccess"));
    }

    /**
     * The app token held by ClientApi is replaced with one the gateway rejects, yet the user query
     * must still end in onSuccess.
     */
    @Test
    public void anExpiredAppTokenIsFetchedAgainAndTheCallRepeated() throws Exception {
        Application app = AccountJobsTest.freshTv();
        LoginData login = AccountJobsTest.signIn(app, "again@example.com", "secret-5");
        ((AccessTokenHolder) ReflectionHelpers.getField(ClientApi.getInstance(app), "mAccessTokenHolder"))
                .setAccessToken("expired-app-token");
        Calls calls = new Calls();
        AccountSdk.getInstance(app).queryUserInfoByToken(new QueryUserByTokenParam(login.getToken(), null),
                calls.of(IQueryUserByTokenCallback.class));
        calls.await("onSuccess");

        // The first recorded call carries the rejected answer, with auth.access-token-illegal, as
        // its second argument. The last onQuery holds the repeated call's answer, with ret 1.
        assertEquals("auth.access-token-illegal", ((GetUserInfoResponse) calls.calls.get(0)[1]).getErrCode());
        GetUserInfoResponse answer = (GetUserInfoResponse) calls.last("onQuery")[0];
        assertEquals("1", answer.getRet());
        assertEquals("again@example.com", answer.getData().getEmail());
    }

    /**
     * Runs a partner's whole flow on one ClientApi. A V2 user query before any token gives
     * onError. Then the partner takes a code, exchanges it for a token, verifies that token and
     * refreshes it. The refreshed token is used for the user-info and router calls, and authHT is
     * called with the sign-in token.
     */
    @Test
    public void aPartnerAppGetsACodeATokenItsRefreshAndTheUserWithIt() throws Exception {
        Application app = AccountJobsTest.freshTv();
        LoginData login = AccountJobsTest.signIn(app, "partner@example.com", "secret-6");
        ClientApi api = ClientApi.getInstance(app);
        // Asked for the user before it has a token, the partner gets an error.
        ReflectionHelpers.setStaticField(ClientApi.class, "client", null);
        Calls early = new Calls();
        api.apiRouterGetUserInfoV2(new ApiRouterAuthUserInfoParam("none"), early.of(IApiRouterAuthUserInfoCallbackV2.class));
        // Only onError is awaited before the flow goes on.
        early.await("onError");
        Calls code = new Calls();
        api.authCodeV2(new AuthCodeParam("partner-app", "partner-secret", "partner-key"), code.of(IAuthCodeCallback.class));
        code.await("onComplete");
        Calls token = new Calls();
        api.authAccessTokenV2(new AuthAccessTokenParam("partner-app", "partner-secret", "partner-key",
                ((AuthCodeData) code.last("onAuthCode")[0]).getCode()), token.of(IAuthAccessTokenCallback.class));
        token.await("onComplete");
        AccessTokenData issued = (AccessTokenData) token.last("onAuthAccessToken")[0];
        Calls verify = new Calls();
        // verify, user, router, routerV2 and ht are started without waiting and awaited together
        // in the loop below, each needing onComplete and then onSuccess.
        api.authAccessTokenVerify(issued.getAccessToken(), verify.of(IAuthAccessTokenVerifyCallback.class));
        Calls refresh = new Calls();
        api.authRefreshToken(AccountJobsTest.params("grant_type", "refresh_token", "refresh_token",
                issued.getRefreshToken()), refresh.of(IAuthRefreshTokenCallback.class));
        refresh.await("onComplete");
        // The refresh must give an access token different from the issued one, as checked below.
        String refreshed = ((RefreshTokenData) refresh.last("onAuthTokenRefresh")[0]).getAccessToken();
        Calls user = new Calls();
        api.authGetUserInfo(AccountJobsTest.params("access_token", refreshed), user.of(IAuthGetUserInfoCallback.class));
        Calls router = new Calls();
        api.apiRouterGetUserInfo(AccountJobsTest.params("method", "user.info.get", "access_token", refreshed,
                "biz_content", "{\"token\":\"" + login.getToken() + "\"}"), router.of(IApiRouterAuthUserInfoCallback.class));
        Calls routerV2 = new Calls();
        api.apiRouterGetUserInfoV2(new ApiRouterAuthUserInfoParam(refreshed), routerV2.of(IApiRouterAuthUserInfoCallbackV2.class));
        Calls ht = new Calls();
        // isLogin is passed as a boolean, so the values in params are not all strings.
        api.authHT(AccountJobsTest.params("token", login.getToken(), "isLogin", true, "countryCode", "US",
                "packageName", "com.partner.app"), ht.of(IAuthAccessTokenCallback.class));
        for (Calls calls : new Calls[]{verify, user, router, routerV2, ht}) {
            calls.await("onComplete");
            assertNotNull(calls.last("onSuccess"));
        }

        assertNotNull(code.last("onSuccess"));
        assertNotNull(issued.getRefreshToken());
        assertNotEquals(issued.getAccessToken(), refreshed);
        assertEquals("1", ((ApiRouterUserInfoData) router.last("onApiRouterResult")[0]).getRet());
        assertNotNull(routerV2.last("onApiRouterResult")[0]);
        // authHT must issue a token distinct from the refreshed one.
        assertNotEquals(refreshed, ((AccessTokenData) ht.last("onAuthAccessToken")[0]).getAccessToken());
    }

    /**
     * The plain authCode call gives a code for the signed-in user. authGetUserInfoV2 exchanges
     * that code with the partner's client id and secret for the user info, with no error.
     */
    @Test
    public void aCodeFromTheRestCallIsExchangedForTheUserInfo() throws Exception {
        Application app = AccountJobsTest.freshTv();
        AccountJobsTest.signIn(app, "rest@example.com", "secret-7");
        Calls code = new Calls();
        ClientApi.getInstance(app).authCode(AccountJobsTest.params("client_id", "partner-app", "response_type", "code"),
                code.of(IAuthCodeCallback.class));
        code.await("onComplete");
        Calls user = new Calls();
        ClientApi.getInstance(app).authGetUserInfoV2(AccountJobsTest.params("grant_type", "authorization_code",
                "code", ((AuthCodeData) code.last("onAuthCode")[0]).getCode(), "client_id", "partner-app",
                "client_secret", "partner-secret"), user.of(IAuthGetUserInfoCallback.class));
        user.await("onComplete");

        // A null getError means the exchange answer carried no error.
        assertNull(((AuthUserInfoData) user.last("onGetUserInfo")[0]).getError());
        assertNotNull(user.last("onSuccess"));
    }
}
