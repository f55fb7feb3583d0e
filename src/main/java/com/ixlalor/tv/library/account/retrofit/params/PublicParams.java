/*
 * Defines the package name of each TV app that uses the library and, in TV_APP_ENUM, pairs it with
 * a numeric app id. The ids run from 0 to 8 in declaration order, and every constant after the
 * first takes its package from one of the string constants above.
 */
package com.ixlalor.tv.library.account.retrofit.params;

/**
 * The TV apps that use the account library, each with its app id and package.
 */
public class PublicParams {
    public static final String PKG_OOBE = "com.ixlalor.tv.oobe";
    public static final String PKG_ACCOUNT = "com.ixlalor.tv.account";
    public static final String PKG_LAUNCHER = "com.ixlalor.tv.launcher";
    public static final String PKG_SMARTHOME = "com.ixlalor.tv.alexa";
    public static final String PKG_EROS = "com.ixlalor.tv.eros";
    public static final String PKG_FILE_BROWSER = "com.ixlalor.tv.filebrowser";
    public static final String PKG_SHARE_ALBUM = "com.ixlalor.tv.sharealbum";
    public static final String PKG_LAUNCHER_APPSTORE = "com.ixlalor.tv.launcher.appstore";

    public enum TV_APP_ENUM {
        /**
         * TvApp alone has id 0 and no package constant of its own.
         */
        TvApp(0, ""),
        OptvOOBE(1, PKG_OOBE),
        OptvAccountCentral(2, PKG_ACCOUNT),
        OptvLauncher(3, PKG_LAUNCHER),
        OptvSmartHomeService(4, PKG_SMARTHOME),
        Eros(5, PKG_EROS),
        OptvFileBrowser(6, PKG_FILE_BROWSER),
        OptvShareAlbum(7, PKG_SHARE_ALBUM),
        OptvLauncherAppstrore(8, PKG_LAUNCHER_APPSTORE);

        /**
         * Both fields are final, so each constant's id and package never change.
         */
        private final int appId;
        private final String packageName;

        TV_APP_ENUM(int appId, String packageName) {
            this.appId = appId;
            this.packageName = packageName;
        }

        public int getAppId() {
            return appId;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
