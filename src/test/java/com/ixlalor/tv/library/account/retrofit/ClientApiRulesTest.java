package com.ixlalor.tv.library.account.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixlalor.tv.account.AccountJobsTest;
import com.ixlalor.tv.account.AccountJobsTest.Calls;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.account.callback.ILoginCallback;
import com.ixlalor.tv.library.account.callback.IQueryUserByTokenCallback;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetUserInfoResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;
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

    @Test
    public void aGatewayErrorAnswerReachesOnErrorWithItsMessage() throws Exception {
        Application app = AccountJobsTest.freshTv();
        TestHosts.start().addUser("typo@example.com", "right-password");
        Calls calls = new Calls();
        ClientApi.getInstance(app).loginByGateway(AccountJobsTest.params("account", "typo@example.com",
                "password", "wrong-password"), calls.of(ILoginCallback.class));
        calls.await("onComplete");

        LoginResponse answer = (LoginResponse) calls.last("onLogin")[0];
        assertEquals("0", answer.getRet());
        assertEquals("100402", answer.getErrCode());
        assertEquals(answer.getErrMsg(), ((Throwable) calls.last("onError")[0]).getMessage());
        assertNull(calls.last("onSuccess"));
    }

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

        assertEquals("auth.access-token-illegal", ((GetUserInfoResponse) calls.calls.get(0)[1]).getErrCode());
        GetUserInfoResponse answer = (GetUserInfoResponse) calls.last("onQuery")[0];
        assertEquals("1", answer.getRet());
        assertEquals("again@example.com", answer.getData().getEmail());
    }
}
