/*
 * Queues account results and gateway responses and writes them to AccountStore on a background
 * thread, while the read and write accessors go straight to AccountStore. Each persist call
 * appends to a list under mLock and submits a PersistTask; the task drains both lists under the
 * same lock, so one task may store items queued for others and later tasks may find the lists
 * empty. Every operation, queued or direct, acts only when AccountSdk.isSysApp() is true;
 * otherwise reads return false or an empty string and queued items are dropped.
 */
package com.ixlalor.tv.library.account.persist;

import android.text.TextUtils;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.persist.credentials.AccountProvider;
import com.ixlalor.tv.library.account.persist.credentials.AccountStore;
import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;
import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.util.PrintUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Manage the PIM(Persistent Information Management)
 */
public class DataPersistenceManager implements AccountPersistence {
    private static final String TAG = DataPersistenceManager.class.getSimpleName();
    private static DataPersistenceManager instance;
    private final Object mLock = new Object();
    private AccountStore amOperator;
    private AccountProvider cpOperator;

    private ArrayList<AbstractResultData> mDataCollection;
    private ArrayList<ResponseData> mResponseDataCollection;
    /**
     * A single-thread executor runs tasks one at a time in submission order, so stores happen in
     * queue order.
     */
    private Executor mThreadExecutor;

    private DataPersistenceManager() {
        amOperator = AccountStore.getInstance();
        cpOperator = AccountProvider.getInstance();
        mDataCollection = new ArrayList<AbstractResultData>();
        mResponseDataCollection = new ArrayList<ResponseData>();
        mThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public static DataPersistenceManager getInstance() {
        if (instance == null) {
            synchronized (DataPersistenceManager.class) {
                if (instance == null) {
                    instance = new DataPersistenceManager();
                }
            }
        }
        return instance;
    }

    public void persist(AbstractResultData data) {
        synchronized (mLock) {
            mDataCollection.add(data);
            // Submitting inside the lock keeps each add paired with a task, and the task cannot
            // start draining until this lock is released.
            mThreadExecutor.execute(new PersistTask());
        }
    }

    public void persist(ResponseData data) {
        Logger.d(TAG, "ResponseData = " + PrintUtils.objectToJsonString(data) + ".");
        synchronized (mLock) {

            mResponseDataCollection.add(data);
            mThreadExecutor.execute(new PersistTask());
        }
    }

    @Override
    public boolean isLogin() {
        boolean isLogin = false;
        if (AccountSdk.isSysApp()) {
            isLogin = amOperator.isLogin();
        }
        Logger.d(TAG, "isLogin=" + isLogin);
        return isLogin;
    }

    @Override
    public String getAccessToken() {
        String accessToken = "";
        if (AccountSdk.isSysApp()) {
            accessToken = amOperator.getAccessToken();
        }
        return accessToken;
    }

    @Override
    public void clearAccounts() {
        boolean isSysApp = AccountSdk.isSysApp();
        Logger.d(TAG, "#clearAccounts :  AccountSdk.isSysApp() =" + isSysApp);
        if (isSysApp) {
            amOperator.clearAccounts();
        }
    }

    @Override
    public String getAccountName() {
        String accountName = "";
        if (AccountSdk.isSysApp()) {
            accountName = amOperator.getAccountName();
        }
        return accountName;
    }

    @Override
    public String getAccountField(String fieldName) {
        String fieldData = "";
        if (AccountSdk.isSysApp()) {
            fieldData = amOperator.getAccountField(fieldName);
        }
        return fieldData;
    }

    @Override
    public void setAccountField(String fieldName, String fieldData) {
        // A null or empty field name is ignored before the sys-app check is made.
        if (TextUtils.isEmpty(fieldName)) {
            return;
        }
        if (AccountSdk.isSysApp()) {
            amOperator.setAccountField(fieldName, fieldData);
        }
    }

    private class PersistTask implements Runnable {
        @Override
        public void run() {
            synchronized (mLock) {
                while (!mDataCollection.isEmpty()) {
                    // Removing from index 0 takes items oldest first, and all queued
                    // AbstractResultData are stored before any ResponseData, whatever order
                    // persist was called in across the two types.
                    AbstractResultData dto = mDataCollection.remove(0);
                    // isSysApp is checked per item at run time, so when the check fails the item
                    // is still removed and discarded, not kept for later.
                    if (AccountSdk.isSysApp()) {
                        amOperator.storeResult(dto);
                    }
                }

                Logger.d(TAG, "mResponseDataCollection size = " + mResponseDataCollection.size() + ".");
                while (!mResponseDataCollection.isEmpty()) {
                    ResponseData dto = mResponseDataCollection.remove(0);
                    if (AccountSdk.isSysApp()) {
                        amOperator.storeResponse(dto);
                    }
                }
            }
        }
    }
}
