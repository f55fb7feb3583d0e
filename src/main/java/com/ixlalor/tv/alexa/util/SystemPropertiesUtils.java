/*
 * Reads and writes Android system properties by reflection on the hidden
 * android.os.SystemProperties class, whose get and set are static, so the receiver passed to
 * invoke is ignored. Reads fall back to the caller's default when the class, the method or the
 * call fails.
 */
package com.ixlalor.tv.alexa.util;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {
    /**
     * Any reflection failure, for example running off-device where the class is absent, is printed
     * and def is returned.
     */
    public static String getProperty(String prop, String def) {
        try {
            Class clazz = null;
            try {
                clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getMethod("get", new Class[] { String.class, String.class });
                return (String) method.invoke(clazz, new Object[] { prop, def });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable err) {
        }
        return def;
    }

    public static void setProperty(String prop, String value) {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("set", new Class[] { String.class, String.class });
            // A failed set is only printed; nothing tells the caller the property was not written.
            method.invoke(clazz, new Object[] { prop, value });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getPropertyLong(String prop, long def) {
        try {
            Class clazz = null;
            try {
                clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getMethod("get", new Class[] { String.class, String.class });
                // Asking for "unknown" as the default makes an unset or non-numeric property throw
                // NumberFormatException, which is caught so def is returned. Example: "42" gives
                // 42, and an unset property gives def.
                return Long.valueOf((String) method.invoke(clazz, new Object[] { prop, "unknown" }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable err) {
        }
        return def;
    }
}
