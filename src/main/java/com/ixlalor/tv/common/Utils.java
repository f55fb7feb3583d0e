package com.ixlalor.tv.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class Utils {

    public static boolean isApkInDebug(Context context) {
        try {
            // Returns true when the debuggable flag is set, and false when reading it throws.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
