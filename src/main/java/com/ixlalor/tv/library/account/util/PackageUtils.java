package com.ixlalor.tv.library.account.util;

import android.accounts.Account;
import android.accounts.AccountManager;

public class PackageUtils {
    /**
     * Makes the account visible to every app (API 26 and up).
     */
    public static boolean setAccountVisible(AccountManager accountManager, Account account) {
        return accountManager.setAccountVisibility(account, AccountManager.PACKAGE_NAME_KEY_LEGACY_VISIBLE,
                AccountManager.VISIBILITY_VISIBLE);
    }
}
