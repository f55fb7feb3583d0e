/*
 * Provides an AccountPersistence singleton whose methods either log their argument, do nothing, or
 * return fixed defaults: an empty string from every String getter and false from isLogin and
 * isValid. It also declares a content provider authority, two paths and parsed URIs for them.
 * AccountStore's account listener reads token and userId through this class and calls its
 * clearAccounts.
 */
package com.ixlalor.tv.library.account.persist.credentials;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixlalor.alita.sdk.response.TokenResponse;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.GetQRCodeData;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.model.QueryUserByTokenData;
import com.ixlalor.tv.library.account.model.RegisterData;
import com.ixlalor.tv.library.account.model.SyncQRCodeData;
import com.ixlalor.tv.library.account.model.VerifyImageCodeData;
import com.ixlalor.tv.library.account.persist.AccountPersistence;
import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.common.Logger;

public class AccountProvider implements AccountPersistence {

    public static final String AUTHORITY = "com.oneplustv.account.provider";

    public static final String PATH_ACCOUNT = "account";
    public static final String PATH_ACCESS_TOKEN = "accesstoken";

    private static AccountProvider instance = null;

    private static final String TAG = AccountProvider.class.getSimpleName();

    /**
     * These literals spell out AUTHORITY plus PATH_ACCOUNT or PATH_ACCESS_TOKEN as plain text
     * instead of building on the constants, so editing the constants does not change these URIs.
     */
    private static Uri ACCOUNT_URI = Uri.parse("content://com.oneplustv.account.provider/account");
    private static Uri ACCESS_TOKEN_URI = Uri.parse("content://com.oneplustv.account.provider/accesstoken");

    private Context context;

    /**
     * Captures whatever ApplicationContextHolder holds at first creation; later changes to the
     * holder are not seen by the singleton.
     */
    private AccountProvider() {
        context = ApplicationContextHolder.getContext();
    }

    /**
     * Lazily creates the instance under the class lock; the inner null check stops a second
     * construction when two threads pass the outer check together.
     */
    public static AccountProvider getInstance() {
        if (instance == null) {
            synchronized (AccountProvider.class) {
                if (instance == null) {
                    instance = new AccountProvider();
                }
            }
        }
        return instance;
    }

    public void storeResponse(ResponseData responseData) {
        Logger.d(TAG, "Store " + responseData + ".");
    }

    public void storeResult(AbstractResultData data) {
        Logger.d(TAG, "store... data=" + data);
    }

    /**
     * A null ret gives false, because equals is called on the literal.
     */
    private boolean isSuccess(String ret) {
        return "1".equals(ret);
    }

    private ContentValues toContentValues(Object object) {
        ContentValues contentValues = new ContentValues();
        return contentValues;
    }

    public void storeToken(TokenResponse tokenResponse) {
    }

    public void storeQRCode(GetQRCodeData qrCodeData) {
    }

    public void storeLogin(LoginData loginData) {
    }

    public void storeUserByToken(QueryUserByTokenData queryUserByTokenData) {
    }

    public void storeRegister(RegisterData registerData) {
    }

    public void storeSyncQRCode(SyncQRCodeData syncQRCodeData) {
    }

    public void storeVerifyImageCode(VerifyImageCodeData verifyImageCodeData) {
    }

    public boolean isValid(String s) {
        return false;
    }

    public void clear() {

    }

    public String getDescription() {
        return "";
    }

    @Override
    public void clearAccounts() {

    }

    @Override
    public String getAccessToken() {
        return "";
    }

    /**
     * Returns an empty string for every name, so in AccountStore's listener
     * TextUtils.isEmpty(token) is true and the remote logout call is skipped; only clearAccounts
     * and the logout broadcast run.
     */
    @Override
    public String getAccountField(String name) {
        return "";
    }

    @Override
    public String getAccountName() {
        return "";
    }

    /**
     * Returns false whether or not AccountManager holds an account; AccountStore.isLogin answers
     * from the accounts themselves.
     */
    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public void setAccountField(String name, String value) {

    }
}
