/*
 * Creates and upgrades the SQLite schema behind AccountContentProvider, building its SQL from the
 * table and column constants nested in that provider so both sides name the same columns.
 * SQLiteOpenHelper calls onCreate when the file has no schema yet and onUpgrade when the stored
 * version is below the one passed in, each on the first open of the database. Every column except
 * the two integer id columns is stored as text.
 */
package com.ixlalor.tv.account.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlalor.tv.account.provider.AccountContentProvider.AccessTokenTable;
import com.ixlalor.tv.account.provider.AccountContentProvider.AccountTable;
import com.ixlalor.tv.account.provider.AccountContentProvider.ErosTable;
import com.ixlalor.tv.common.Logger;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Everything goes straight to SQLiteOpenHelper; the provider passes account.db, no cursor
     * factory and its DB_VER.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger.d("DBHelper", "onCreate is called!");
        // A fresh install gets the full current account layout in one statement, including the six
        // columns that onUpgrade appends to older databases. Those columns sit mid-table here but
        // at the end after an upgrade, so readers must find columns by name, never by position.
        String accountTableSql = "create table " + AccountTable.TABLE_NAME + "(" +
                AccountTable.COLUMN_ID + " integer primary key autoincrement," +
                AccountTable.COLUMN_CREATE_TIME + " text," +
                AccountTable.COLUMN_MODIFY_TIME + " text," +
                AccountTable.COLUMN_TOKEN + " text," +
                AccountTable.COLUMN_TOKEN_TIME + " text," +
                AccountTable.COLUMN_TOKEN_EXPIRE + " text," +
                AccountTable.COLUMN_REFRESH_TOKEN + " text," +
                AccountTable.COLUMN_REFRESH_TOKEN_TIME + " text," +
                AccountTable.COLUMN_REFRESH_TOKEN_EXPIRE + " text," +
                AccountTable.COLUMN_USERID + " text," +
                AccountTable.COLUMN_OPENID + " text," +
                AccountTable.COLUMN_AVATAR + " text," +
                AccountTable.COLUMN_ENCODE_MOBILE + " text," +
                AccountTable.COLUMN_ENCODE_EMAIL + " text," +
                AccountTable.COLUMN_ENCODE_USER_NAME + " text," +
                AccountTable.COLUMN_USER_NAME + " text," +
                AccountTable.COLUMN_MOBILE_VERIFIED + " text," +
                AccountTable.COLUMN_EMAIL_VERIFIED + " text," +
                AccountTable.COLUMN_MAC + " text," +
                AccountTable.COLUMN_SN + " text," +
                AccountTable.COLUMN_UUID + " text," +
                AccountTable.COLUMN_SECURITY_LEVEL + " text," +
                AccountTable.COLUMN_TOKEN_VALID_TIME + " text," +
                AccountTable.COLUMN_EXPIRE_TIME + " text," +
                AccountTable.COLUMN_TICKET + " text," +
                AccountTable.COLUMN_REDIRECT_URL + " text," +
                AccountTable.COLUMN_TYPE + " text," +
                AccountTable.COLUMN_QRCODE + " text," +
                AccountTable.COLUMN_HT_TOKEN + " text," +
                AccountTable.COLUMN_AUTH_APP + " text," +
                AccountTable.COLUMN_COUNTRY + " text," +
                AccountTable.COLUMN_VERSION + " text," +
                AccountTable.COLUMN_AUTH + " text," +
                AccountTable.COLUMN_CAN_MODIFY_NAME + " text," +
                AccountTable.COLUMN_MOBILE + " text," +
                AccountTable.COLUMN_EMAIL + " text" +
                ");";
        sqLiteDatabase.execSQL(accountTableSql);
        // The eros table stands alone; no foreign key links it to account.
        String erosTableSql = "create table " + ErosTable.TABLE_NAME + "(" +
                ErosTable.COLUMN_ID + " integer primary key autoincrement," +
                ErosTable.COLUMN_EROS_DSN + " text," +
                ErosTable.COLUMN_EROS_TOKEN + " text," +
                ErosTable.COLUMN_EROS_TOKEN_SECRET + " text," +
                ErosTable.COLUMN_EROS_ISVIP + " text," +
                ErosTable.COLUMN_EROS_ISACCESSVIP + " text," +
                ErosTable.COLUMN_EROS_EXPIRES + " text," +
                ErosTable.COLUMN_EROS_INFO + " text" +
                ");";
        sqLiteDatabase.execSQL(erosTableSql);
        // Unlike the other two tables, accesstoken has no generated id: access_token is the text
        // primary key, so a second insert with the same token fails and SQLiteDatabase.insert
        // returns -1.
        String accessTokenSql = "create table " + AccessTokenTable.TABLE_NAME + "(" +
                AccessTokenTable.COLUMN_ACCESS_TOKEN + " text primary key," +
                AccessTokenTable.COLUMN_EXPIRES_IN + " text," +
                AccessTokenTable.COLUMN_SCOPE + " text," +
                AccessTokenTable.COLUMN_REFRESH_TOKEN + " text," +
                AccessTokenTable.COLUMN_TOKEN_TYPE + " text" +
                ");";
        sqLiteDatabase.execSQL(accessTokenSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Logger.d("DBHelper", "onUpgrade is called! [oldVersion, newVersion] = [" + oldVersion + ", " + newVersion + "]");
        // Only a database stored at version 10 is altered: opening it with DB_VER 11 runs these
        // six ALTER TABLE statements, each adding a text column that reads as null on existing
        // rows. For any other stored version nothing runs here, and SQLiteOpenHelper records the
        // new version afterwards either way, so these statements are not repeated on later opens.
        if (oldVersion == 10) {
            Logger.d("DBHelper", "alter table " + AccountTable.TABLE_NAME + " add column " + AccountTable.COLUMN_HT_TOKEN);
            sqLiteDatabase.execSQL("alter table " + AccountTable.TABLE_NAME + " add column " + AccountTable.COLUMN_HT_TOKEN + " text");
            sqLiteDatabase.execSQL("alter table " + AccountTable.TABLE_NAME + " add column " + AccountTable.COLUMN_AUTH_APP + " text");
            sqLiteDatabase.execSQL("alter table " + AccountTable.TABLE_NAME + " add column " + AccountTable.COLUMN_COUNTRY + " text");
            sqLiteDatabase.execSQL("alter table " + AccountTable.TABLE_NAME + " add column " + AccountTable.COLUMN_VERSION + " text");
            sqLiteDatabase.execSQL("alter table " + AccountTable.TABLE_NAME + " add column " + AccountTable.COLUMN_AUTH + " text");
            sqLiteDatabase.execSQL("alter table " + AccountTable.TABLE_NAME + " add column " + AccountTable.COLUMN_CAN_MODIFY_NAME + " text");
        }

    }
}
