/*
 * Exposes three SQLite tables, account, eros and accesstoken, to other apps through a content
 * provider, and serves queries, inserts, updates and deletes only to calling packages that
 * SecurityCheck accepts as system or whitelisted apps. Each of those four operations maps the URI
 * to a table through the shared UriMatcher, checks the calling package, runs the call on the
 * database owned by DBHelper, and for writes notifies observers. onCreate must run first, since it
 * sets the content resolver, loads the whitelist and builds the helper. Query results come back
 * wrapped in MyCursor, which serves the userName value whenever encodeUserName is read as a
 * string.
 */
package com.ixlalor.tv.account.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixlalor.tv.common.Logger;

public class AccountContentProvider extends ContentProvider {

    private static final String TAG = AccountContentProvider.class.getSimpleName();

    /**
     * Schema version handed to DBHelper; raising it makes SQLiteOpenHelper call onUpgrade with the
     * stored number, and DBHelper.onUpgrade only has steps for a database stored at version 10.
     */
    private static final int DB_VER = 11;

    /**
     * Authority under which every pattern in uriMatcher is registered; a URI with any other
     * authority matches nothing, so each operation logs an error and returns null or 0.
     */
    public static final String AUTHORITY = "com.oneplustv.account.provider";

    /**
     * Match codes from uriMatcher, in pairs per table; the whole-table code and the single-item
     * code of a pair lead to the same table in every operation.
     */
    private static final int ACCOUNT_CODE_ALL_DATA = 1;
    private static final int ACCOUNT_CODE_ITEM_DATA = 2;
    private static final int EROS_CODE_ALL_DATA = 3;
    private static final int EROS_CODE_ITEM_DATA = 4;
    private static final int ACCESS_TOKEN_CODE_ALL_DATA = 5;
    private static final int ACCESS_TOKEN_CODE_ITEM_DATA = 6;

    /**
     * The '#' in the item patterns matches one numeric path segment, so account/5 matches
     * PATH_ACCOUNT_ITEM while account/abc matches no pattern at all.
     */
    public static final String PATH_ACCOUNT = "account";
    public static final String PATH_ACCOUNT_ITEM = "account/#";
    public static final String PATH_EROS = "eros";
    public static final String PATH_EROS_ITEM = "eros/#";
    public static final String PATH_ACCESS_TOKEN = "accesstoken";
    public static final String PATH_ACCESS_TOKEN_ITEM = "accesstoken/#";

    /**
     * Shared by all provider instances and filled once in the static block, before any request can
     * be matched.
     */
    private static UriMatcher uriMatcher;

    /**
     * Built in onCreate; SQLiteOpenHelper opens the file lazily on the first getReadableDatabase
     * or getWritableDatabase call, which is when DBHelper.onCreate or onUpgrade runs.
     */
    private DBHelper dbHelper;

    /**
     * Used both to register query cursors for change notification and to send notifications after
     * inserts, updates and deletes.
     */
    private ContentResolver mContentResolver;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, PATH_ACCOUNT, ACCOUNT_CODE_ALL_DATA);
        uriMatcher.addURI(AUTHORITY, PATH_ACCOUNT_ITEM, ACCOUNT_CODE_ITEM_DATA);

        uriMatcher.addURI(AUTHORITY, PATH_EROS, EROS_CODE_ALL_DATA);
        uriMatcher.addURI(AUTHORITY, PATH_EROS_ITEM, EROS_CODE_ITEM_DATA);

        uriMatcher.addURI(AUTHORITY, PATH_ACCESS_TOKEN, ACCESS_TOKEN_CODE_ALL_DATA);
        uriMatcher.addURI(AUTHORITY, PATH_ACCESS_TOKEN_ITEM, ACCESS_TOKEN_CODE_ITEM_DATA);
    }

    /**
     * Order matters: SecurityCheck.init must run before any request, because isSystemApp reads the
     * application context it stores and isWhiteList reads the list it loads. Returning true tells
     * the platform the provider is ready even though the database file is not opened yet.
     */
    @Override
    public boolean onCreate() {
        Logger.d(TAG, "provider create!");
        Context ctx = getContext();
        mContentResolver = ctx.getContentResolver();
        SecurityCheck.init(ctx);

        dbHelper = new DBHelper(ctx, "account.db", null, DB_VER);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays empty only when the code is none of the six, which the if below rules out, so any
        // path that reaches the database has a real table name.
        String tableName = "";
        int code = uriMatcher.match(uri);
        // Only matched URIs reach the security check, so an unknown path is refused with null
        // before the caller's package is even looked at; insert, update and delete use the same
        // gate.
        if (code == ACCOUNT_CODE_ALL_DATA
                || code == ACCOUNT_CODE_ITEM_DATA
                || code == EROS_CODE_ALL_DATA
                || code == EROS_CODE_ITEM_DATA
                || code == ACCESS_TOKEN_CODE_ALL_DATA
                || code == ACCESS_TOKEN_CODE_ITEM_DATA) {
            switch (code) {
                case ACCOUNT_CODE_ALL_DATA:
                case ACCOUNT_CODE_ITEM_DATA:
                    tableName = AccountTable.TABLE_NAME;
                    break;
                case EROS_CODE_ALL_DATA:
                case EROS_CODE_ITEM_DATA:
                    tableName = ErosTable.TABLE_NAME;
                    break;
                case ACCESS_TOKEN_CODE_ALL_DATA:
                case ACCESS_TOKEN_CODE_ITEM_DATA:
                    tableName = AccessTokenTable.TABLE_NAME;
                    break;
            }

            // The check runs on every call with the package of the app making this request; it
            // passes if the package is a system app or is listed in whitelist.json, and a refused
            // query gets null rather than an exception.
            String callingPackage = getCallingPackage();
            Logger.d(TAG, "query(): calling package: " + callingPackage);
            if (!SecurityCheck.isSystemApp(callingPackage) && !SecurityCheck.isWhiteList(callingPackage)) {
                Logger.w(TAG, "Security check fail! callingPackage=" + callingPackage);
                return null;
            }

            // Item URIs use the same table as whole-table URIs and the numeric id in the URI is
            // not added to the selection, so rows are chosen by selection and selectionArgs alone.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, projection, selection, selectionArgs,
                    null, null, sortOrder);
            // Wrapping routes encodeUserName string reads through MyCursor.getString; closing the
            // wrapper also closes this raw cursor.
            Cursor wrapped = new MyCursor(cursor);
            // Registers the returned cursor so that later notifyChange calls on this URI reach the
            // caller's observers.
            wrapped.setNotificationUri(mContentResolver, uri);
            return wrapped;
        } else {
            Logger.w(TAG, "Error Address!");
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // All three tables report the same pair of MIME types, dir for whole-table URIs and item
        // for numeric ones; an unmatched URI falls through the switch and yields null. No security
        // check is made here.
        String type = null;
        int code = uriMatcher.match(uri);
        switch (code) {
            case ACCOUNT_CODE_ALL_DATA:
            case EROS_CODE_ALL_DATA:
            case ACCESS_TOKEN_CODE_ALL_DATA:
                type = "vnd.android.cursor.dir/account";
                break;
            case ACCOUNT_CODE_ITEM_DATA:
            case EROS_CODE_ITEM_DATA:
            case ACCESS_TOKEN_CODE_ITEM_DATA:
                type = "vnd.android.cursor.item/account";
                break;
        }
        Logger.d(TAG, "getType=" + type);
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.w(TAG, "insert...");
        String tableName = "";
        int code = uriMatcher.match(uri);
        if (code == ACCOUNT_CODE_ALL_DATA
                || code == ACCOUNT_CODE_ITEM_DATA
                || code == EROS_CODE_ALL_DATA
                || code == EROS_CODE_ITEM_DATA
                || code == ACCESS_TOKEN_CODE_ALL_DATA
                || code == ACCESS_TOKEN_CODE_ITEM_DATA) {
            switch (code) {
                case ACCOUNT_CODE_ALL_DATA:
                case ACCOUNT_CODE_ITEM_DATA:
                    tableName = AccountTable.TABLE_NAME;
                    break;
                case EROS_CODE_ALL_DATA:
                case EROS_CODE_ITEM_DATA:
                    tableName = ErosTable.TABLE_NAME;
                    break;
                case ACCESS_TOKEN_CODE_ALL_DATA:
                case ACCESS_TOKEN_CODE_ITEM_DATA:
                    tableName = AccessTokenTable.TABLE_NAME;
                    break;
            }

            String callingPackage = getCallingPackage();
            Logger.d(TAG, "insert(): calling package: " + callingPackage);
            if (!SecurityCheck.isSystemApp(callingPackage) && !SecurityCheck.isWhiteList(callingPackage)) {
                Logger.w(TAG, "Security check fail! callingPackage=" + callingPackage);
                return null;
            }

            // The refused and failed paths above return before notifyChange, so observers only
            // hear of inserts that produced a row.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null nullColumnHack means an empty ContentValues cannot be inserted. On failure
            // insert returns -1, and the caller gets null.
            long rowId = db.insert(tableName, null, values);
            // For accesstoken, whose access_token column is the primary key, inserting a token
            // value that is already stored also ends here with null.
            if (rowId == -1) {
                return null;
            }
            // The new row's URI extends the request URI, so inserting through account with row id
            // 5 yields account/5; cursors registered on account still hear of it, because
            // setNotificationUri registers observers that also receive changes on descendant URIs.
            Uri insertedUri = ContentUris.withAppendedId(uri, rowId);

            mContentResolver.notifyChange(insertedUri, null);
            return insertedUri;
        } else {
            Logger.w(TAG, "Error Address!");
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = "";
        int code = uriMatcher.match(uri);
        if (code == ACCOUNT_CODE_ALL_DATA
                || code == ACCOUNT_CODE_ITEM_DATA
                || code == EROS_CODE_ALL_DATA
                || code == EROS_CODE_ITEM_DATA
                || code == ACCESS_TOKEN_CODE_ALL_DATA
                || code == ACCESS_TOKEN_CODE_ITEM_DATA) {
            switch (code) {
                case ACCOUNT_CODE_ALL_DATA:
                case ACCOUNT_CODE_ITEM_DATA:
                    tableName = AccountTable.TABLE_NAME;
                    break;
                case EROS_CODE_ALL_DATA:
                case EROS_CODE_ITEM_DATA:
                    tableName = ErosTable.TABLE_NAME;
                    break;
                case ACCESS_TOKEN_CODE_ALL_DATA:
                case ACCESS_TOKEN_CODE_ITEM_DATA:
                    tableName = AccessTokenTable.TABLE_NAME;
                    break;
            }

            String callingPackage = getCallingPackage();
            Logger.d(TAG, "delete(): calling package: " + callingPackage);
            if (!SecurityCheck.isSystemApp(callingPackage) && !SecurityCheck.isWhiteList(callingPackage)) {
                Logger.w(TAG, "Security check fail! callingPackage=" + callingPackage);
                // A refused delete returns -1 while an unmatched URI returns 0, so callers can
                // tell the two cases apart; update follows the same rule.
                return -1;
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null selection deletes every row of the chosen table, and the same holds for an
            // item URI, since its id is not used.
            int count = db.delete(tableName, selection, selectionArgs);
            // Notification goes to the request URI even when nothing was deleted, so observers can
            // be woken with no change.
            mContentResolver.notifyChange(uri, null);
            return count;
        } else {
            Logger.w(TAG, "Error Address!");
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.w(TAG, "update...");
        String tableName = "";
        int code = uriMatcher.match(uri);
        if (code == ACCOUNT_CODE_ALL_DATA
                || code == ACCOUNT_CODE_ITEM_DATA
                || code == EROS_CODE_ALL_DATA
                || code == EROS_CODE_ITEM_DATA
                || code == ACCESS_TOKEN_CODE_ALL_DATA
                || code == ACCESS_TOKEN_CODE_ITEM_DATA) {
            switch (code) {
                case ACCOUNT_CODE_ALL_DATA:
                case ACCOUNT_CODE_ITEM_DATA:
                    tableName = AccountTable.TABLE_NAME;
                    break;
                case EROS_CODE_ALL_DATA:
                case EROS_CODE_ITEM_DATA:
                    tableName = ErosTable.TABLE_NAME;
                    break;
                case ACCESS_TOKEN_CODE_ALL_DATA:
                case ACCESS_TOKEN_CODE_ITEM_DATA:
                    tableName = AccessTokenTable.TABLE_NAME;
                    break;
            }

            String callingPackage = getCallingPackage();
            Logger.d(TAG, "update(): calling package: " + callingPackage);
            if (!SecurityCheck.isSystemApp(callingPackage) && !SecurityCheck.isWhiteList(callingPackage)) {
                Logger.w(TAG, "Security check fail! callingPackage=" + callingPackage);
                return -1;
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // As with delete, a null selection updates every row; values must hold at least one
            // column, since SQLiteDatabase.update throws IllegalArgumentException for empty
            // values.
            int count = db.update(tableName, values, selection, selectionArgs);
            mContentResolver.notifyChange(uri, null);
            return count;
        } else {
            Logger.w(TAG, "Error Address!");
            return 0;
        }
    }

    /**
     * Forwards count, column names, column lookup and the typed getters it overrides to the cursor
     * returned by the database, and swaps in the userName value when encodeUserName is read as a
     * string. AbstractCursor keeps the wrapper's own position and calls onMove, so the inner
     * cursor follows each move.
     */
    private class MyCursor extends AbstractCursor {

        public Cursor cursor;

        public MyCursor(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public int getCount() {
            return cursor.getCount();
        }

        @Override
        public String[] getColumnNames() {
            return cursor.getColumnNames();
        }

        @Override
        public String getString(int i) {
            // getColumnName comes from AbstractCursor and indexes getColumnNames, which here are
            // the inner cursor's columns, so the test sees exactly the projection the caller asked
            // for.
            if (getColumnName(i).equals(AccountTable.COLUMN_ENCODE_USER_NAME)) {
                // encodeUserName 列返回 userName 列的值
                Logger.d(TAG, "copying userName value to encodeUserName...");
                // The swap looks up userName in the same cursor, so it only finds a value when the
                // projection also contains userName. Example: with projection {encodeUserName,
                // userName}, reading index 0 returns the value stored at index 1. A null
                // projection includes both columns.
                i = getColumnIndex(AccountTable.COLUMN_USER_NAME);
            }

            return cursor.getString(i);
        }

        @Override
        public short getShort(int i) {
            return cursor.getShort(i);
        }

        @Override
        public int getInt(int i) {
            return cursor.getInt(i);
        }

        @Override
        public long getLong(int i) {
            return cursor.getLong(i);
        }

        @Override
        public float getFloat(int i) {
            return cursor.getFloat(i);
        }

        @Override
        public double getDouble(int i) {
            return cursor.getDouble(i);
        }

        @Override
        public boolean isNull(int i) {
            return cursor.isNull(i);
        }

        /**
         * AbstractCursor calls this after checking newPosition against getCount and skips it when
         * the position is unchanged; returning the inner cursor's result keeps both in step, and
         * false makes the wrapper's move fail and resets it to before the first row.
         */
        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return cursor.moveToPosition(newPosition);
        }

        @Override
        public int getColumnIndex(String columnName) {
            return cursor.getColumnIndex(columnName);
        }

        @Override
        public void close() {
            // The wrapper closes first, then the database cursor it holds; callers only receive
            // the wrapper, so they rely on this call to release the inner cursor.
            super.close();
            cursor.close();
        }
    }

    /**
     * Column names for the account table; DBHelper builds its create statement from these, so
     * renaming a constant changes the column only for new installs, while existing databases keep
     * the old name.
     */
    public static class AccountTable {
        public static final String TABLE_NAME = "account";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_CREATE_TIME = "createTime";
        public static final String COLUMN_MODIFY_TIME = "modifyTime";
        public static final String COLUMN_TOKEN = "token";
        public static final String COLUMN_TOKEN_TIME = "tokenTime";
        public static final String COLUMN_TOKEN_EXPIRE = "tokenExpire";
        public static final String COLUMN_REFRESH_TOKEN = "refreshToken";
        public static final String COLUMN_REFRESH_TOKEN_TIME = "refreshTokenTime";
        public static final String COLUMN_REFRESH_TOKEN_EXPIRE = "refreshTokenExpire";
        public static final String COLUMN_USERID = "userId";
        public static final String COLUMN_OPENID = "openId";
        public static final String COLUMN_AVATAR = "avatar";
        public static final String COLUMN_ENCODE_MOBILE = "encodeMobile";
        public static final String COLUMN_ENCODE_EMAIL = "encodeEmail";
        /**
         * Callers reading this column as a string through the provider get the userName value
         * instead of what is stored here.
         */
        public static final String COLUMN_ENCODE_USER_NAME = "encodeUserName";
        public static final String COLUMN_MOBILE_VERIFIED = "mobileVerified";
        public static final String COLUMN_EMAIL_VERIFIED = "emailVerified";
        public static final String COLUMN_MAC = "mac";
        public static final String COLUMN_SN = "sn";
        public static final String COLUMN_UUID = "uuid";
        public static final String COLUMN_SECURITY_LEVEL = "securityLevel";
        public static final String COLUMN_TOKEN_VALID_TIME = "tokenValidTime";
        public static final String COLUMN_EXPIRE_TIME = "expireTime";
        public static final String COLUMN_TICKET = "ticket";
        public static final String COLUMN_REDIRECT_URL = "redirectUrl";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_QRCODE = "qrcode";
        public static final String COLUMN_AUTH_APP = "auth_app";
        public static final String COLUMN_HT_TOKEN = "ht_token";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_MOBILE = "mobile";
        public static final String COLUMN_COUNTRY = "country";
        public static final String COLUMN_VERSION = "version";
        public static final String COLUMN_AUTH = "auth";
        public static final String COLUMN_CAN_MODIFY_NAME = "canModifyName";
        public static final String COLUMN_USER_NAME = "userName";
    }

    /**
     * Columns of the eros table, which, like account, uses an autoincrement integer id.
     */
    public static class ErosTable {
        public static final String TABLE_NAME = "eros";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_EROS_DSN = "dsn";
        public static final String COLUMN_EROS_TOKEN = "token";
        public static final String COLUMN_EROS_TOKEN_SECRET = "token_secret";
        public static final String COLUMN_EROS_ISVIP = "isVip";
        public static final String COLUMN_EROS_ISACCESSVIP = "isAccessVip";
        public static final String COLUMN_EROS_EXPIRES = "expires";
        public static final String COLUMN_EROS_INFO = "info";
    }

    /**
     * Columns of the accesstoken table, which has no id column; access_token itself is the primary
     * key, so two rows cannot share the same token value.
     */
    public static class AccessTokenTable {
        public static final String TABLE_NAME = "accesstoken";
        public static final String COLUMN_ACCESS_TOKEN = "access_token";
        public static final String COLUMN_EXPIRES_IN = "expires_in";
        public static final String COLUMN_SCOPE = "scope";
        public static final String COLUMN_REFRESH_TOKEN = "refresh_token";
        public static final String COLUMN_TOKEN_TYPE = "token_type";
    }
}
