/*
 * Wraps the account SDK behind one eagerly created instance that the app uses to initialise the
 * SDK, check login state, read account fields, log out and start a login. init must run first. It
 * records the context and initialises the SDK and its partner data API once. Two seconds later it
 * starts SyncService in the foreground. isLogin, logout and startLogin check the init flag and
 * only log an error when it is unset. startLogin goes through the Android AccountManager, and
 * AccountManagerCallbackImpl passes the result on to the caller's LoginListener.
 */
package com.ixlalor.tv.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.callback.ILogoutCallback;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.partner.eros.ErosDataApi;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LogoutResponse;
import com.ixlalor.tv.library.account.retrofit.params.LogoutParam;
import com.ixlalor.tv.library.account.retrofit.params.PublicParams;

public final class OnePlusAccount {
    private String TAG = OnePlusAccount.class.getSimpleName();
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares
     * mIsInited and mContext.
     */
    private static OnePlusAccount sOnePlusAccount = new OnePlusAccount();
    private boolean mIsInited = false;
    /**
     * Set by every init call, even after the first, so all SDK lookups here use whichever context
     * was passed last.
     */
    private Context mContext = null;

    public static OnePlusAccount getInstance() {
        return sOnePlusAccount;
    }

    public void init(Context context) {
        mContext = context;
        // Guards the one-time setup: a second init call replaces mContext but does not initialise
        // the SDK or start the service again.
        if (!mIsInited) {
            AccountSdk.init(this.mContext, true, PublicParams.TV_APP_ENUM.OptvSmartHomeService);
            AccountSdk.setTVAPPCode(PublicParams.TV_APP_ENUM.OptvSmartHomeService);
            ErosDataApi.init(this.mContext);
            mIsInited = true;
            // The no-argument Handler binds to the calling thread's Looper, so init has to be
            // called on a thread that has one, such as the main thread.
            new Handler().postDelayed(() -> {
                startAccountService();
            }, 2000);
        }
        Logger.d(TAG, "context " + context);
    }

    private void startAccountService() {
        // startForegroundService obliges the service to call startForeground soon after it starts;
        // SyncService does that in onCreate on Android O and later.
        mContext.startForegroundService(new Intent(mContext, SyncService.class));
    }

    public boolean isLogin() {
        if (!mIsInited) {
            Logger.e(TAG, "You have to init first");
            return false;
        }
        return AccountSdk.getInstance(this.mContext).isLogin();
    }

    public void logout(LogoutListener listener) {
        if (!mIsInited) {
            Logger.e(TAG, "You have to init first");
            return;
        }
        // The logout request carries the token stored in the SDK's account fields.
        String token = AccountSdk.getInstance(this.mContext).getAccountField("token");
        LogoutParam logoutParam = new LogoutParam(token);
        AccountSdk.getInstance(this.mContext).logout(logoutParam, new ILogoutCallback() {
            @Override
            public void onLogout(AbstractResultData data) {
                Logger.d(TAG, " " + data);
            }

            @Override
            public void onLogout(LogoutResponse data) {
                Logger.d(TAG, " " + data);
            }

            @Override
            public void onSuccess() {
                Logger.d(TAG, " LOGOUT onSuccess ");
            }

            @Override
            public void onFailure() {
                Logger.d(TAG, " LOGOUT onFailure ");

            }

            @Override
            public void onError(Throwable throwable) {
                Logger.d(TAG, " LOGOUT onError " + throwable);
            }

            // The listener is told only here. The success, failure and error callbacks just log,
            // so onLogout means the request ended, not that it succeeded.
            @Override
            public void onComplete() {
                Logger.d(TAG, " LOGOUT onComplete ");
                if (null != listener) {
                    listener.onLogout();
                }
            }
        });
    }

    /**
     * Unlike isLogin, this method and getAccessToken skip the init check and depend on init having
     * set mContext.
     */
    public String getAccountField(String key) {
        return AccountSdk.getInstance(this.mContext).getAccountField(key);
    }

    public String getAccessToken() {
        return AccountSdk.getInstance(this.mContext).getAccessToken();
    }

    public void startLogin(Context context, Activity activity, LoginListener listener) {
        if (!mIsInited) {
            Logger.e(TAG, "You have to init first");
            return;
        }
        String accountType = "com.oneplustv.account";
        Account account = new Account("op", accountType);
        Bundle option = new Bundle();
        // OneplusAuthenticator.addAccount reads this flag and copies it into the login intent it
        // returns.
        option.putBoolean("from_auth_sdk", true);
        // Passing the activity lets AccountManager launch the login intent the authenticator
        // returns. The null handler delivers the callback on the main thread.
        AccountManager.get(context).addAccount(accountType, "", null, option, activity, new AccountManagerCallbackImpl(listener), null);
    }

    public String getAccessTokenType() {
        return "BearerToken";
    }

    public interface LogoutListener {
        void onLogout();
    }

    public interface LoginListener {
        void onFinished(boolean result, Bundle body);
    }

    /**
     * An inner class, so it can use the outer TAG; each instance holds the listener for a single
     * login request.
     */
    public class AccountManagerCallbackImpl implements AccountManagerCallback<Bundle> {
        private LoginListener mListener;

        public AccountManagerCallbackImpl(LoginListener listener) {
            mListener = listener;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Logger.d(TAG, " future isDone " + future.isDone() + " isCancelled " + future.isCancelled());
            try {
                if (null != mListener) {
                    // isDone() is always true once the callback runs. A cancelled request gives a
                    // null body. If getResult throws, the listener gets false and a null body.
                    mListener.onFinished(future.isDone(), future.isCancelled() ? null : future.getResult());
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (null != mListener) {
                    mListener.onFinished(false, null);
                }
            }
        }
    }
}
