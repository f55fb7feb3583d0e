/*
 * Reads and writes one store reached through the content resolver at CONTENT_URI, whose rows are
 * matched by the "dsn" column. upsert asks isExist whether a row with that dsn exists and then
 * inserts or updates it, queryField reads one column from the first row of an unfiltered query,
 * and clearAll deletes every row. The lazily created singleton keeps the context that
 * ApplicationContextHolder returned at first construction and uses it for all later calls.
 */
package com.ixlalor.tv.library.account.partner.eros.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.common.Logger;

/**
 * ErosProvider, provide access API for the outside(ErosDataApi).
 */

public class ErosProvider {
    private static final String TAG = ErosProvider.class.getSimpleName();
    public static final String AUTHORITY = "com.oneplustv.account.provider";
    public static final String PATH = "eros";
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    private static ErosProvider instance;

    private Context context;

    private ErosProvider() {
        context = ApplicationContextHolder.getContext();
    }

    public static ErosProvider getInstance() {
        if (instance == null) {
            synchronized (ErosProvider.class) {
                if (instance == null) {
                    instance = new ErosProvider();
                }
            }

        }
        return instance;
    }

    /**
     * An empty dsn makes isExist return false, so that case goes straight to insert. The update
     * uses the selection dsn=? with the same id so only the matching row changes.
     */
    public void upsert(String partnerId, ContentValues values) {
        if (!isExist(partnerId)) {
            context.getContentResolver().insert(CONTENT_URI, values);
        } else {
            context.getContentResolver().update(CONTENT_URI, values, "dsn=?", new String[]{partnerId});
        }
    }

    private boolean isExist(String partnerId) {
        if (TextUtils.isEmpty(partnerId)) {
            Logger.w(TAG, "checkPartnerIdIfExist: dsn cannot be null!");
            return false;
        }

        boolean isExist = false;
        int count = 0;

        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, "dsn=?", new String[]{partnerId}, null);

        if (cursor != null) {
            count = cursor.getCount();
            isExist = count > 0;

            // The first matching row is read only to log its dsn; the return value depends solely
            // on the cursor count.
            if (isExist && cursor.moveToNext()) {
                String db_dsn = cursor.getString(cursor.getColumnIndex("dsn"));
                Logger.w(TAG, "db_dsn=" + db_dsn);
            }

            cursor.close();
        }

        Logger.v(TAG, "checkPartnerIdIfExist: cursor.count=" + count + ", isExist=" + isExist);
        return isExist;
    }

    public String queryField(String field) {
        // With no selection every row is returned, and moveToNext is called once, so only the
        // first row the cursor yields supplies the value.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            // A null cursor and an empty result both give "", so callers cannot tell a missing row
            // from an empty stored value.
            return "";
        }
        Logger.v(TAG, "cursor.count=" + cursor.getCount());
        if (cursor.getCount() == 0) {
            Logger.w(TAG, "Result of querying is Empty!");
            cursor.close();
            return "";
        } else if (cursor.getCount() > 1) {
            Logger.w(TAG, "Result of querying is more than one! The last record will be apply!");
        }

        String data = "";
        if (cursor.moveToNext()) {
            data = cursor.getString(cursor.getColumnIndex(field));
        }

        cursor.close();

        return data;
    }

    public void clearAll() {
        context.getContentResolver().delete(CONTENT_URI, null, null);
    }

}
