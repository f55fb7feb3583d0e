/*
 * Fronts the account library with one lazily made instance that has no instance fields. The local
 * queries read DataPersistenceManager's singleton. Each server call turns its typed param into a
 * map with toParam and hands that map, with the caller's callback, to the matching gateway method
 * of ClientApi. init should run first, because it stores the application context that clientApi()
 * and isSysApp read and sets up ClientApi with the oversea flag.
 */
package com.ixlalor.tv.library.account;

import android.content.Context;

import com.ixlalor.tv.library.account.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.callback.ILogoutCallback;
import com.ixlalor.tv.library.account.callback.IQueryUserByTokenCallback;
import com.ixlalor.tv.library.account.callback.IRegisterCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdCallback;
import com.ixlalor.tv.library.account.device.DeviceInfoUtil;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.ClientApi;
import com.ixlalor.tv.library.account.retrofit.params.AuthTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.LogoutParam;
import com.ixlalor.tv.library.account.retrofit.params.PublicParams;
import com.ixlalor.tv.library.account.retrofit.params.QueryUserByTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.RegisterParam;
import com.ixlalor.tv.library.account.retrofit.params.ResetPwdParam;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;

/**
 * The account library's entry: the signed-in account's data comes from DataPersistenceManager,
 * the server calls go through ClientApi's gateway methods.
 */
public class AccountSdk {
    /**
     * getInstance creates this once; every account method goes through it.
     */
    private static AccountSdk sInstance;
    private static PublicParams.TV_APP_ENUM sTvAppCode;

    public static void init(Context context, boolean isOversea, PublicParams.TV_APP_ENUM tvApp) {
        // The application context is kept instead of the passed one, so the holder outlives any
        // activity that called init.
        ApplicationContextHolder.init(context.getApplicationContext());
        // This must happen before any gateway call, since clientApi() gets ClientApi's instance
        // with the stored context.
        ClientApi.init(context, isOversea);
        setTVAPPCode(tvApp);
    }

    public static void setTVAPPCode(PublicParams.TV_APP_ENUM tvApp) {
        sTvAppCode = tvApp;
    }

    /**
     * The first non-null context also fills ApplicationContextHolder, for entries that skip init.
     */
    public static AccountSdk getInstance(Context context) {
        // An earlier context is never replaced here, and a null context is ignored.
        if (context != null && ApplicationContextHolder.getContext() == null) {
            ApplicationContextHolder.init(context.getApplicationContext());
        }
        // The instance is created on first use; the second check inside the lock stops two threads
        // that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (AccountSdk.class) {
                if (sInstance == null) {
                    sInstance = new AccountSdk();
                }
            }
        }
        return sInstance;
    }

    /**
     * True when this app is installed as a system app, as it is on the TV.
     */
    public static boolean isSysApp() {
        return DeviceInfoUtil.isSystemApp(ApplicationContextHolder.getContext());
    }

    public boolean isLogin() {
        return DataPersistenceManager.getInstance().isLogin();
    }

    public String getAccountField(String name) {
        return DataPersistenceManager.getInstance().getAccountField(name);
    }

    public String getAccessToken() {
        return DataPersistenceManager.getInstance().getAccessToken();
    }

    public String getAccountName() {
        return DataPersistenceManager.getInstance().getAccountName();
    }

    public void logout(LogoutParam param, ILogoutCallback callback) {
        // Each gateway call passes the param's map form and the callback through unchanged, so the
        // outcome reaches the caller only through that callback.
        clientApi().logoutByGateway(param.toParam(), callback);
    }

    public void authToken(AuthTokenParam param, IAuthTokenCallback callback) {
        clientApi().authTokenByGateway(param.toParam(), callback);
    }

    public void resetPwd(ResetPwdParam param, IResetPwdCallback callback) {
        clientApi().resetPwdByGateway(param.toParam(), callback);
    }

    public void register(RegisterParam param, IRegisterCallback callback) {
        clientApi().registerByGateway(param.toParam(), callback);
    }

    public void queryUserInfoByToken(QueryUserByTokenParam param, IQueryUserByTokenCallback callback) {
        clientApi().getUserInfoByGateway(param.toParam(), callback);
    }

    /**
     * The app-wide listener of auth outcomes; none is set in this app.
     */
    public IAuthAccessTokenCallback getAuthUserInfoCallback() {
        return null;
    }

    private ClientApi clientApi() {
        // Looked up on every call with the context held by ApplicationContextHolder, so init, or
        // getInstance with a context, must have run before.
        return ClientApi.getInstance(ApplicationContextHolder.getContext());
    }
}
