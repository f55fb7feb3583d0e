package com.ixlalor.tv.library.account.partner.eros;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.bean.ErosVipInfo;
import com.ixlalor.tv.library.account.partner.eros.provider.ErosProvider;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.common.Logger;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ErosDataApi, saves the Eros data through {@link ErosProvider} and gives access API
 * for data outside.
 */

public class ErosDataApi {
    private static final String TAG = ErosDataApi.class.getSimpleName();
    /**
     * Static, so every instance and every call to init() share this one context.
     */
    private static Context mContext;

    private static ErosDataApi sInstance;

    /**
     * Fills the context only if none is stored yet. A context already set by init() is kept.
     */
    private ErosDataApi(Context ctx) {
        if(mContext == null) {
            mContext = ctx;
        }
    }

    /**
     * Double-checked creation. The argument is used only on the very first call, and later calls
     * ignore it.
     */
    public static ErosDataApi getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AccountSdk.class) {
                if (sInstance == null) {
                    sInstance = new ErosDataApi(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Init the Model instance
     *
     * @param ctx the context
     */
    public static void init(Context ctx) {
        // Keeps the application context rather than the caller's. It also fills
        // ApplicationContextHolder, which ErosProvider reads once when it is first built, so run
        // this before any data call.
        Logger.i(TAG, "Model init!");
        if (ctx != null) {
            mContext = ctx.getApplicationContext();
            ApplicationContextHolder.init(mContext);
        } else {
            Logger.w(TAG, "parameter ctx is null!");
        }
    }

    /**
     * Put the data into the DataBase, inserting or updating the record of the dsn
     *
     * @param dsn         dsn
     * @param token       token
     * @param tokenSecret tokenSecret
     * @param info        vip info json
     */
    public void saveData(String dsn, String token, String tokenSecret, String info) {
        // The row is keyed by dsn, so nothing is written without one.
        if (TextUtils.isEmpty(dsn)) {
            Logger.d(TAG, "DSN can not be empty!");
            return;
        }

        ContentValues values = new ContentValues();
        values.put("dsn", dsn);
        values.put("token", token);
        values.put("token_secret", tokenSecret);
        values.put("info", info);

        // The VIP fields are derived from the info JSON and stored as strings next to the raw
        // JSON. The getters below parse them back.
        ErosVipInfo erosVipInfo = ErosVipInfo.convertToVipInfo(info);
        values.put("isVip", String.valueOf(erosVipInfo.getIsVip()));
        values.put("isAccessVip", String.valueOf(erosVipInfo.getIsAccessVip()));
        values.put("expires", String.valueOf(erosVipInfo.getExpires()));

        // Inserts if no row has this dsn, otherwise updates that row.
        ErosProvider.getInstance().upsert(dsn, values);
    }

    /**
     * To get the dsn from DataBase
     *
     * @return dsn
     */

    public String getDSN() {
        // The read has no dsn filter. It returns the value from whichever row the provider gives
        // first.
        return ErosProvider.getInstance().queryField("dsn");
    }

    /**
     * To get the token from DataBase
     *
     * @return token
     */

    public String getToken() {
        return ErosProvider.getInstance().queryField("token");
    }

    /**
     * To get the tokenSecret from DataBase
     *
     * @return tokenSecret
     */

    public String getTokenSecret() {
        return ErosProvider.getInstance().queryField("token_secret");
    }

    /**
     * To get the isVip value from DataBase
     *
     * @return isVip, 0 if it cannot be parsed
     */
    public int getIsVip() {
        // An empty table gives "", and a missing column gives null. Both fail parsing and yield 0.
        String isVip = ErosProvider.getInstance().queryField("isVip");
        Logger.d(TAG, "isVip from DB: " + isVip);
        try {
            return Integer.parseInt(isVip);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * To get the isAccessVip value from DataBase
     *
     * @return isAccessVip, 0 if it cannot be parsed
     */
    public int getIsAccessVip() {
        String isAccessVip = ErosProvider.getInstance().queryField("isAccessVip");
        Logger.d(TAG, "isAccessVip from DB: " + isAccessVip);
        try {
            return Integer.parseInt(isAccessVip);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * To get the expires value from DataBase
     *
     * @return expires, -1 if it cannot be parsed
     */
    public long getExpires() {
        String expires =
                ErosProvider.getInstance().queryField("expires");
        Logger.d(TAG, "expires from DB: " + expires);
        try {
            return Long.parseLong(expires);
        } catch (NumberFormatException e) {
            // -1 tells an unreadable value apart from a stored 0.
            return -1;
        }
    }

    /**
     * To get the formatted expires value from DataBase
     *
     * @return the formatted expires date
     */
    public String getFormatedExpires() {
        String expires =
                ErosProvider.getInstance().queryField("expires");
        Logger.d(TAG, "expires from DB: " + expires);
        // Unlike getExpires(), an unreadable value falls back to 0 here. The result is then the
        // epoch start date, not an error marker.
        long time = 0;
        try {
            time = Long.parseLong(expires);
        } catch (NumberFormatException e) {
        }
        return getFormatDate(time);
    }

    /**
     * time is in milliseconds since the epoch. The output follows the device's default locale, so
     * it is for display only and should not be parsed back.
     */
    private String getFormatDate(long time) {
        Date date = new Date();
        date.setTime(time);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * To get the info from DataBase
     *
     * @return info
     */
    public String getInfo() {
        return ErosProvider.getInstance().queryField("info");
    }

    /**
     * Check if the json string is valid
     *
     * @param json the json string that will checked if it is valid
     */
    private static final boolean isJSONValid(String json) {
        Gson gson = new Gson();
        try {
            gson.fromJson(json, Object.class);
            return true;
        } catch (JsonSyntaxException ex) {
            return false;
        }
    }

    /**
     * Removes every row, not only the current dsn.
     */
    public void clear() {
        ErosProvider.getInstance().clearAll();
    }

}
