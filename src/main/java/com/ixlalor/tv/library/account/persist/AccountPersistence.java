package com.ixlalor.tv.library.account.persist;

/**
 * Where the signed-in account's data is kept.
 */
public interface AccountPersistence {
    boolean isLogin();

    String getAccessToken();

    void clearAccounts();

    String getAccountName();

    String getAccountField(String fieldName);

    void setAccountField(String fieldName, String fieldData);
}
