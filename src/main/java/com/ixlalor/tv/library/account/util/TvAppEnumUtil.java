/*
 * Maps an Android package name to a TV_APP_ENUM constant and its numeric app id.
 */
package com.ixlalor.tv.library.account.util;

import android.text.TextUtils;

import com.ixlalor.tv.library.account.retrofit.params.PublicParams;

public class TvAppEnumUtil {
    public static int getAppId(String pkgName) {
        PublicParams.TV_APP_ENUM type = findByPkgName(pkgName);
        return type.getAppId();
    }

    /**
     * Matching is exact and case-sensitive against the PublicParams package constants. A null or
     * empty name and any unknown package both fall back to TvApp, so getAppId never gets a null
     * enum.
     */
    public static PublicParams.TV_APP_ENUM findByPkgName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return PublicParams.TV_APP_ENUM.TvApp;
        } else if (PublicParams.PKG_OOBE.equals(pkgName)) {
            return PublicParams.TV_APP_ENUM.OptvOOBE;
        } else if (PublicParams.PKG_ACCOUNT.equals(pkgName)) {
            return PublicParams.TV_APP_ENUM.OptvAccountCentral;
        } else if (PublicParams.PKG_LAUNCHER.equals(pkgName)) {
            return PublicParams.TV_APP_ENUM.OptvLauncher;
        } else if (PublicParams.PKG_SMARTHOME.equals(pkgName)) {
            return PublicParams.TV_APP_ENUM.OptvSmartHomeService;
        } else if (PublicParams.PKG_EROS.equals(pkgName)) {
            return PublicParams.TV_APP_ENUM.Eros;
        } else if (PublicParams.PKG_FILE_BROWSER.equals(pkgName)) {
            return PublicParams.TV_APP_ENUM.OptvFileBrowser;
        } else if (PublicParams.PKG_SHARE_ALBUM.equals(pkgName)) {
            return PublicParams.TV_APP_ENUM.OptvShareAlbum;
        } else if (PublicParams.PKG_LAUNCHER_APPSTORE.equals(pkgName)) {
            return PublicParams.TV_APP_ENUM.OptvLauncherAppstrore;
        } else {
            return PublicParams.TV_APP_ENUM.TvApp;
        }
    }
}
