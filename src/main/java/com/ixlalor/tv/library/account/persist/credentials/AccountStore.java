/*
 * Persists login state as user data on Android AccountManager accounts of type
 * "com.oneplustv.account", named by the user's email. Response objects are flattened into
 * name/value strings by ReflectUtil and written field by field, with a few aliased keys and device
 * identifiers added. The read methods and setAccountField act on the first account of that type
 * only. In two specific host packages on API 26 and above, the constructor also registers a
 * listener: an empty account list triggers logout, clearing of AccountProvider and a logout
 * broadcast, while a non-empty one broadcasts an account change.
 */
package com.ixlalor.tv.library.account.persist.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OnAccountsUpdateListener;
import android.os.Build;
import android.text.TextUtils;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.broadcast.AccountBroadcastUtil;
import com.ixlalor.tv.library.account.device.DeviceUtil;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.GetQRCodeData;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.model.QueryUserByTokenData;
import com.ixlalor.tv.library.account.model.RegisterData;
import com.ixlalor.tv.library.account.model.SyncQRCodeData;
import com.ixlalor.tv.library.account.model.VerifyImageCodeData;
import com.ixlalor.tv.library.account.persist.AccountPersistence;
import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;
import com.ixlalor.tv.library.account.retrofit.params.LogoutParam;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.util.ReflectUtil;

import java.util.Map;

public class AccountStore implements AccountPersistence {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * threads that skip the synchronized block.
     */
    private static volatile AccountStore instance;

    private static final String TAG = AccountStore.class.getSimpleName();

    private AccountManager accountManager;

    private AccountStore() {
        accountManager = AccountManager.get(ApplicationContextHolder.getContext());

        String packageName = ApplicationContextHolder.getContext().getPackageName();
        Logger.d(TAG, "packageName=" + packageName);

        // Only these two host packages react to account changes; in any other package the
        // constructor just obtains the AccountManager.
        if ("com.ixlalor.tv.sharealbum".equals(packageName) || "com.ixlalor.tv.alexa".equals(packageName)) {
            Logger.d(TAG, "is OP account central! register OnAccountsUpdateListener!");
            // The addOnAccountsUpdatedListener overload taking an account-type array needs API 26;
            // below that nothing is registered and the version is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.d(TAG, "SDK_INT >= O, Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
                // With a null handler the callback runs on the main thread; updateImmediately is
                // false, so it does not fire at registration, and the type array limits it to
                // "com.oneplustv.account" accounts.
                accountManager.addOnAccountsUpdatedListener(new OnAccountsUpdateListener() {
                    @Override
                    public void onAccountsUpdated(Account[] accounts) {
                        if (null != accounts && accounts.length > 0) {
                            // One change broadcast is sent per account in the list, so two
                            // accounts produce two identical broadcasts.
                            for (Account a : accounts) {
                                Logger.d(TAG, "onAccountsUpdated: account.name=" + a.name + ", account.type=" + a.type);
                                AccountBroadcastUtil.sendBroadcastAccountChanged(ApplicationContextHolder.getContext());
                            }
                        } else {
                            // A null or empty list is treated as the accounts having been removed;
                            // token and userId come from AccountProvider, not from this store.
                            String token = AccountProvider.getInstance().getAccountField("token");
                            String userId = AccountProvider.getInstance().getAccountField("userId");

                            Logger.d(TAG, "onAccountsUpdated: accounts remove msg??? remove all account from database! userId=" + userId);

                            // Logout is sent only when both values are non-empty, and it is passed
                            // no callback.
                            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
                                AccountSdk.getInstance(ApplicationContextHolder.getContext()).logout(new LogoutParam(token, userId), null);
                            }

                            AccountProvider.getInstance().clearAccounts();
                            AccountBroadcastUtil.sendBroadcastAccountLogout(ApplicationContextHolder.getContext());
                        }
                    }
                }, null, false, new String[]{"com.oneplustv.account"});
            } else {
                Logger.d(TAG, "SDK_INT < O, Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
            }
        }

    }

    public static AccountStore getInstance() {
        if (instance == null) {
            synchronized (AccountStore.class) {
                if (instance == null) {
                    instance = new AccountStore();
                }
            }
        }
        return instance;
    }


    private void setAccountData(Account account, String key, String value) {
        accountManager.setUserData(account, key, value);
    }

    /**
     * AccountManager.getUserData returns null for a key never set, so callers can get null as well
     * as "".
     */
    private String getAccountData(Account account, String key) {
        return accountManager.getUserData(account, key);
    }

    /**
     * Chooses the email that names the account from each known response type; null or unrecognised
     * types are only logged.
     */
    public void storeResponse(ResponseData responseData) {
        Logger.d(TAG, "store " + responseData + ".");
        if (null != responseData) {
            if (responseData instanceof LoginData) {
                LoginData data = (LoginData) responseData;
                storeFields(data.getEmail(), data);
            } else if (responseData instanceof VerifyImageCodeData) {
                VerifyImageCodeData data = (VerifyImageCodeData) responseData;
                storeFields(data.getEmail(), data);
            } else if (responseData instanceof GetQRCodeData) {
                GetQRCodeData data = (GetQRCodeData) responseData;
                storeFields(data.getEmail(), data);
            } else if (responseData instanceof RegisterData) {
                RegisterData data = (RegisterData) responseData;
                storeFields(data.getEmail(), data);
            } else if (responseData instanceof QueryUserByTokenData) {
                final QueryUserByTokenData queryData = (QueryUserByTokenData) responseData;
                boolean emailChanged = false;
                // Scans every stored account for one with the same userId but a different
                // non-empty email. Example: stored userId "u1" with email "a@x" and a query
                // returning "u1" with "b@x" renames the account to "b@x", then writes the fields
                // under "b@x". A stored account with an empty email is not renamed.
                for (Account a : accountManager.getAccountsByType("com.oneplustv.account")) {
                    String userId = accountManager.getUserData(a, "userId");
                    String email = accountManager.getUserData(a, "email");
                    if (!TextUtils.isEmpty(userId) && userId.equals(queryData.getUserId())
                            && !TextUtils.isEmpty(email) && !email.equals(queryData.getEmail())) {
                        Logger.d(TAG, "Email changed , rename account.");
                        accountManager.renameAccount(a,
                                queryData.getEmail(), new AccountManagerCallback<Account>() {
                                    // The rename runs asynchronously and the callback, with a null
                                    // handler, runs on the main thread; it checks only isDone, not
                                    // the rename result, before writing the fields.
                                    @Override
                                    public void run(AccountManagerFuture<Account> future) {
                                        Logger.d(TAG, "future.isDone() : " + future.isDone());
                                        if (future.isDone()) {
                                            storeFields(queryData.getEmail(), queryData);
                                        }
                                    }
                                }, null);
                        emailChanged = true;
                    }
                }
                // When a rename was started the fields are written only from its callback;
                // otherwise they are written at once under the query's email.
                if (!emailChanged) {
                    Logger.d(TAG, "Email not changed.");
                    storeFields(queryData.getEmail(), queryData);
                }
            }
        }
    }

    /**
     * Stores only when ret is "1", and then only the five listed types; for any other ret only
     * SyncQRCodeData is stored, using its inner Data and encodeEmail, and nothing is stored when
     * that inner Data is null.
     */
    public void storeResult(AbstractResultData data) {
        Logger.d(TAG, "store... data = " + data);

        if (null != data) {
            if (isSuccess(data.getRet())) {
                if (data.getData() instanceof LoginData) {
                    LoginData loginData = (LoginData) data.getData();
                    storeFields(loginData.getEmail(), loginData);
                } else if (data.getData() instanceof VerifyImageCodeData) {
                    VerifyImageCodeData verifyImageCodeData = (VerifyImageCodeData) data.getData();
                    storeFields(verifyImageCodeData.getEmail(), verifyImageCodeData);
                } else if (data.getData() instanceof GetQRCodeData) {
                    GetQRCodeData getQRCodeData = (GetQRCodeData) data.getData();
                    storeFields(getQRCodeData.getEmail(), getQRCodeData);
                } else if (data.getData() instanceof RegisterData) {
                    RegisterData registerData = (RegisterData) data.getData();
                    storeFields(registerData.getEmail(), registerData);
                } else if (data.getData() instanceof QueryUserByTokenData) {
                    QueryUserByTokenData queryUserByTokenData = (QueryUserByTokenData) data.getData();
                    storeFields(queryUserByTokenData.getEmail(), queryUserByTokenData);
                }
            } else {
                if (data.getData() instanceof SyncQRCodeData) {
                    SyncQRCodeData syncQRCodeData = (SyncQRCodeData) data.getData();
                    SyncQRCodeData.Data syncQRCodeDataData = syncQRCodeData.getData();
                    if (null != syncQRCodeDataData) {
                        storeFields(syncQRCodeDataData.getEncodeEmail(), syncQRCodeDataData);
                    }
                }
            }
        }
    }

    /**
     * A null ret gives false, because equals is called on the literal.
     */
    private boolean isSuccess(String ret) {
        return "1".equals(ret);
    }

    /**
     * Writes each reflected field of the object as user data on the account identified by the
     * given email and the fixed type. A null or empty email makes the Account constructor throw
     * IllegalArgumentException.
     */
    private void storeFields(String email, Object object) {
        if (null != object) {
            Account account = new Account(email, "com.oneplustv.account");

            Map<String, String> objectMap = ReflectUtil.FieldsMap(object);
            if (!objectMap.isEmpty()) {
                for (Map.Entry<String, String> entry : objectMap.entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    Logger.w(TAG, "name: " + name);
                    setAccountData(account, name, value);
                    // Aliases keep the keys that the read methods use filled: email is copied to
                    // encodeEmail (read by getAccountName), tokenValidTime to tokenTime and
                    // expireTime to tokenExpire.
                    if ("email".equals(name)) {
                        setAccountData(account, "encodeEmail", value);
                    }
                    if ("tokenValidTime".equals(name)) {
                        setAccountData(account, "tokenTime", value);
                    }
                    if ("expireTime".equals(name)) {
                        setAccountData(account, "tokenExpire", value);
                    }
                }
                // Device identifiers are added only when the object yielded at least one field.
                setAccountData(account, "mac", DeviceUtil.getMacAddress());
                setAccountData(account, "sn", DeviceUtil.getSerialNumber());
                setAccountData(account, "uuid", DeviceUtil.getUUID());
            }
        }
    }

    /**
     * Reports logged in whenever any account of the type exists, without checking that a token is
     * stored.
     */
    @Override
    public boolean isLogin() {
        boolean isLogin = false;
        Account account[] = accountManager.getAccountsByType("com.oneplustv.account");
        if (null != account && account.length > 0) {
            for (Account a : account) {
                Logger.d(TAG, "account: " + a.toString());
            }
            isLogin = true;
        } else {
            Logger.w(TAG, "no account login!");
        }
        return isLogin;
    }

    /**
     * Reads the token of the first account only; returns "" when there is no account and null when
     * that account has no token key.
     */
    @Override
    public String getAccessToken() {
        String token = "";
        Account account[] = accountManager.getAccountsByType("com.oneplustv.account");
        if (null != account && account.length > 0) {
            Account a = account[0];
            token = accountManager.getUserData(a, "token");
        }
        return token;
    }

    /**
     * On API 22 and above each account is removed synchronously and the boolean result is logged;
     * on older releases removeAccount is asynchronous with no callback, so the accounts may still
     * be present when this method returns.
     */
    @Override
    public void clearAccounts() {
        Logger.d(TAG, "#clearAccounts();");
        Account accounts[] = accountManager.getAccountsByType("com.oneplustv.account");
        if (null != accounts && accounts.length > 0) {
            for (Account a : accounts) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    boolean removed = accountManager.removeAccountExplicitly(a);
                    Logger.d(TAG, "#clearAccounts() removeAccountExplicitly return = " + removed);
                } else {
                    accountManager.removeAccount(a, null, null);
                }
            }
        }
    }

    /**
     * Returns the first account's encodeEmail, which storeFields mirrors from email; "" with no
     * account, null if the key was never written.
     */
    @Override
    public String getAccountName() {
        String name = "";
        Account accounts[] = accountManager.getAccountsByType("com.oneplustv.account");
        if (null != accounts && accounts.length > 0) {
            Account a = accounts[0];
            name = accountManager.getUserData(a, "encodeEmail");
        }
        return name;
    }

    /**
     * Same lookup as getAccessToken for any key: first account only, "" with no account, null for
     * a missing key.
     */
    @Override
    public String getAccountField(String name) {
        String value = "";
        Account accounts[] = accountManager.getAccountsByType("com.oneplustv.account");
        if (null != accounts && accounts.length > 0) {
            Account a = accounts[0];
            value = accountManager.getUserData(a, name);
        }
        return value;
    }

    /**
     * With no account this does nothing; it never creates an account, and with several accounts it
     * writes only to the first.
     */
    @Override
    public void setAccountField(String name, String value) {
        Account accounts[] = accountManager.getAccountsByType("com.oneplustv.account");
        if (null != accounts && accounts.length > 0) {
            Account a = accounts[0];
            setAccountData(a, name, value);
        }
    }

}
