/*
 * Decides which calling packages may use the account provider: a package passes if the package
 * manager marks it as a system or updated system app, or if its name appears in a list read from
 * the whitelist.json asset. init stores the application context and loads that list once, and both
 * checks read the static fields it sets, so init must run before either check.
 */
package com.ixlalor.tv.account.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 主服务保护白名单
 */
public class SecurityCheck {
    private static final String TAG = SecurityCheck.class.getSimpleName();
    private static Context sApplicationCtx;
    /**
     * Starts empty, so isWhiteList finds no match if the asset cannot be opened; Gson may replace
     * it with null, which isWhiteList also treats as no match.
     */
    private static ArrayList<WhitelistPkgInfo> sWhilelist = new ArrayList<>();

    /**
     * 最好是创建完成内容提供者就调用！
     */
    public static void init(Context context) {
        Log.d(TAG, "initialize...");
        sApplicationCtx = context.getApplicationContext();
        initWhiteList();
    }

    /**
     * system 目录下的 app 都算是 system app
     */
    public static boolean isSystemApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean isSystemApp = false;
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws for a package that is not installed; the catch turns that into
            // a false result instead of failing the provider call.
            packageInfo = sApplicationCtx.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable t) {
            Log.w(TAG, t.getMessage(), t);
        }
        if (packageInfo != null) {
            // FLAG_SYSTEM marks apps installed on the system image and FLAG_UPDATED_SYSTEM_APP
            // marks such apps after an update; either flag is enough here.
            isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
            boolean isUpdatedSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            isSystemApp = isSystemApp || isUpdatedSystemApp;
        }

        Log.d(TAG, "isSystemApp(" + packageName + ")=" + isSystemApp);

        return isSystemApp;
    }

    /**
     * 调用者的包名是否在白名单中
     */
    public static boolean isWhiteList(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean isWhiteList = false;
        if (sWhilelist != null && !sWhilelist.isEmpty()) {
            for (WhitelistPkgInfo packageInfo : sWhilelist) {
                // Matching is exact and case-sensitive on the whole package name; an entry whose
                // pkgn is null never matches, since equals on a non-null name returns false.
                if (packageName.equals(packageInfo.getPkgn())) {
                    isWhiteList = true;
                    break;
                }
            }
        }
        Log.d(TAG, "isWhiteList(" + packageName + ")=" + isWhiteList);
        return isWhiteList;
    }

    /**
     * 加载assets下的whitelist.json并进行初始化白名单
     */
    private static void initWhiteList() {
        Log.d(TAG, "initialize white list ...");
        Gson gson = new GsonBuilder().create();
        InputStreamReader isr = null;
        try {
            // If the asset is missing, open throws IOException, isr stays null and the list keeps
            // its current contents.
            InputStream is = sApplicationCtx.getApplicationContext().getAssets().open("whitelist.json");
            isr = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isr != null) {
            // Gson fills WhitelistPkgInfo objects by field name, so each element of the JSON array
            // needs a pkgn field to be matched; an empty file makes fromJson return null.
            sWhilelist = gson.fromJson(isr, new TypeToken<ArrayList<WhitelistPkgInfo>>() {
            }.getType());
            if (sWhilelist != null && !sWhilelist.isEmpty()) {
                for (WhitelistPkgInfo packageInfo : sWhilelist) {
                    Log.d(TAG, "whitelist pkg: " + packageInfo.getPkgn());
                }
            }
            try {
                isr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
