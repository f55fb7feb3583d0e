/*
 * Implements the Android account authenticator that AccountManager calls for this account type.
 * addAccount returns an intent for the SDK's LoginActivity that carries the account type, token
 * type, caller package and from_auth_sdk flag. getAuthToken first takes the token AccountManager
 * has cached. If there is none and the account has a password, it asks the SDK for a refresh and
 * blocks on mLock until the SDK reports completion or an error. A token found either way is
 * returned directly; otherwise the caller gets a LoginActivity intent. The remaining operations
 * return null or a false feature result.
 */
package com.ixlalor.tv.account.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.common.activity.LoginActivity;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;
import com.ixlalor.tv.library.account.retrofit.params.AuthTokenParam;

public class OneplusAuthenticator extends AbstractAccountAuthenticator {
    private static final String TAG = OneplusAuthenticator.class.getSimpleName();
    private final Context mContext;
    /**
     * mLock pairs the wait in getAuthToken with the notify in the SDK's onComplete or onError.
     * mAuthToken is shared by all calls on this instance, so getAuthToken serves one call at a
     * time.
     */
    private Object mLock = new Object();
    private String mAuthToken;

    public OneplusAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Returning null offers no property editing.
        return null;
    }

    /**
     * Add Account 的时候Account Manager 会调用这个方法
     *
     * @param accountType  Type of account that was passed in to AccountManager.addAccount()
     * @param authTokenType auth token type that was passed in to AccountManager.addAccount()
     *
     * @return Including an Intent to launch our activity that prompt the user for their credentials
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {

        Logger.v(TAG, "addAccount [accountType=" + accountType + ", authTokenType=" + authTokenType
                + ", requiredFeatrues=" + requiredFeatures + ", options=" + options
                + "]");

        // Because the reply holds an intent rather than an account, AccountManager hands the login
        // screen to the caller, or starts it itself when the caller passed an activity.
        final Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("ACCOUNT_TYPE", accountType);
        intent.putExtra("AUTH_TYPE", authTokenType);
        intent.putExtra("IS_ADDING_ACCOUNT", true);
        intent.putExtra("accountAuthenticatorResponse", response);
        // The framework puts the calling app's package into options under this key; it is passed
        // on as SHOW_FORM_PACKAGE.
        String androidPackageName = options.getString("androidPackageName");
        intent.putExtra("SHOW_FORM_PACKAGE", androidPackageName);
        // Defaults to false when the request did not set it; OnePlusAccount.startLogin sets it to
        // true.
        boolean fromAuthSdk = options.getBoolean("from_auth_sdk", false);
        intent.putExtra("from_auth_sdk", fromAuthSdk);
        Logger.d(TAG, "from_auth_sdk " + fromAuthSdk + " androidPackageName " + androidPackageName);

        Bundle reply = new Bundle();
        reply.putParcelable(AccountManager.KEY_INTENT, intent);

        return reply;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public synchronized Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account,
            String authTokenType, Bundle options) throws NetworkErrorException {
        Logger.d(TAG, "getAuthToken");
        // authTokenType must be non-null, since equals is called on it. Any type other than the
        // two supported ones gets an error-message bundle instead of a token.
        if (!authTokenType.equals("Read only") && !authTokenType.equals("Full access")) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }

        final AccountManager am = AccountManager.get(mContext);

        // The cached token comes from AccountManager without a network call. mAuthToken is
        // overwritten on every call, so a token from an earlier call is never reused here.
        mAuthToken = am.peekAuthToken(account, authTokenType);

        Logger.i(TAG, "peekAuthToken returned - " + (TextUtils.isEmpty(mAuthToken) ? "no token" : "a token"));

        if (TextUtils.isEmpty(mAuthToken)) {
            synchronized (mLock) {
                final String password = am.getPassword(account);
                // The stored password only decides whether a refresh is tried; the request itself
                // sends the token from the SDK's account fields. Without a password the code falls
                // through to the login intent.
                if (null != password) {
                    AuthTokenParam param = new AuthTokenParam(AccountSdk.getInstance(mContext).getAccountField("token"));
                    AccountSdk.getInstance(mContext).authToken(param, new IAuthTokenCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            synchronized (mLock) {
                                mLock.notify();
                            }
                        }

                        @Override
                        public void onComplete() {
                            synchronized (mLock) {
                                mLock.notify();
                            }
                        }

                        @Override
                        public void onFailure(String errCode, String msg) {

                        }

                        @Override
                        public void onAuthToken(AuthTokenResponse authTokenResponse) {
                            // A response without data leaves mAuthToken empty, so getAuthToken
                            // returns the login intent.
                            if (null != authTokenResponse && null != authTokenResponse.getData()) {
                                mAuthToken = authTokenResponse.getData().getToken();
                            }
                        }
                    });
                    try {
                        // mLock is held from the request until wait() releases it, so an
                        // onComplete or onError on another thread cannot notify before the wait
                        // begins. There is no timeout; this thread blocks until one of them arrives.
                        mLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, and mAuthToken then holds whatever the
                        // callback had set by that point.
                        e.printStackTrace();
                    }
                }
            }
        }

        // Example: a cached or refreshed token produces a result bundle with the account name,
        // type and token, while an empty one falls through to the login intent below.
        if (!TextUtils.isEmpty(mAuthToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, mAuthToken);
            return result;
        }

        // Reached when no token was cached or refreshed. AccountManager passes this intent to the
        // caller, who must show the login screen to obtain a token.
        final Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("ACCOUNT_TYPE", account.type);
        intent.putExtra("AUTH_TYPE", authTokenType);
        intent.putExtra("ACCOUNT_NAME", account.name);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Labels for the two supported types; any other type is labelled with its own name plus a
        // suffix.
        if ("Full access".equals(authTokenType)) {
            return "Full access to an Example account";
        } else if ("Read only".equals(authTokenType)) {
            return "Read only access to an Example account";
        } else {
            return authTokenType + " (Label)";
        }
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        final Bundle result = new Bundle();
        // Reports every requested feature as unsupported, whatever the features array holds.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

}
