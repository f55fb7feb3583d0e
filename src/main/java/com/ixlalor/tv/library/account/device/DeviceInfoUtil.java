/*
 * Gathers facts about the device and the running app: serial, hashed Android id, Wi-Fi MAC,
 * locale, OS and OTA versions, own pid and uid, package version, system and debug flags, and phone
 * count. Many getters return "", -1 or false, usually after logging, when a system service or
 * record is missing, instead of throwing. Telephony and subscription managers, the phone count and
 * the OTA version are kept in static fields after first use. A fixed signature allow-list lets
 * callers check whether a signature set matches one allowed set exactly.
 */
package com.ixlalor.tv.library.account.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.ixlalor.tv.library.account.crypto.CryptoUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;

public class DeviceInfoUtil {
    private static final String LOG_TAG = "DeviceManagerUtil";

    /**
     * Static caches filled from the first Context passed in. phoneCount 0 and cachedOtaVersion ""
     * mean not yet known, so those two are queried again until a real value arrives.
     */
    private static TelephonyManager telephonyManager;
    private static SubscriptionManager subscriptionManager;
    private static int phoneCount = 0;
    private static String cachedOtaVersion = "";

    /**
     * Get the device hardware serial number, if available.
     */
    public static String getSerial(Context context) {
        // The context is unused; Build.SERIAL is read directly.
        return Build.SERIAL;
    }

    /**
     * Returns the SHA-256 hex of the Android id.
     */
    public static String getAndroidId(Context context) {
        final String rawAndroidId;
        // Returns the 64-character SHA-256 hex of the setting, not the raw id.
        // CryptoUtil.deriveKey takes the CRC64 of this string for its AES key, so changing the
        // hashing changes the key and earlier ciphertext no longer decrypts. A null setting makes
        // sha256Hex throw a RuntimeException.
        rawAndroidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return CryptoUtil.sha256Hex(rawAndroidId);
    }

    /**
     * Get the mac address of this device.
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns "" rather than null when the service or the connection info is missing.
        if (manager == null) {
            Log.e(LOG_TAG, "WifiManager is null");
            return "";
        }
        WifiInfo info = manager.getConnectionInfo();
        if (info == null) {
            Log.e(LOG_TAG, "WifiInfo is null");
            return "";
        }
        return info.getMacAddress();
    }

    /**
     * Get the Locale of this device.
     */
    public static String getLocale(Context context) {
        Resources res = context.getResources();
        if (res == null) {
            Log.e(LOG_TAG, "Resources is null");
            return "";
        }
        Configuration config = res.getConfiguration();
        if (config == null) {
            Log.e(LOG_TAG, "Configuration is null");
            return "";
        }
        // Locale.toString gives forms such as "en_US".
        return config.locale.toString();
    }

    /**
     * Get the OS version of this device.
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get the PID of calling process.
     */
    public static int getProcessPid(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            Log.e(LOG_TAG, "ActivityManager is null");
            return -1;
        }
        // A null process list is treated the same as no match and gives -1.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            Log.e(LOG_TAG, "RunningAppProcessInfo is null");
            return -1;
        }
        int ret = -1;
        // There is no break, so if several processes match the package name (compared
        // case-insensitively) the last one's pid wins, and -1 means none matched. A process named
        // with a ":" suffix never equals the package name.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (context.getPackageName().equalsIgnoreCase(appProcess.processName)) {
                ret = appProcess.pid;
            }
        }
        return ret;
    }

    /**
     * Get the UID of calling process.
     */
    public static int getProcessUid(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            Log.e(LOG_TAG, "ActivityManager is null");
            return -1;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            Log.e(LOG_TAG, "RunningAppProcessInfo is null");
            return -1;
        }
        int ret = -1;
        // Same matching as getProcessPid, returning the uid of the last match instead.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (context.getPackageName().equalsIgnoreCase(appProcess.processName)) {
                ret = appProcess.uid;
            }
        }
        return ret;
    }

    /**
     * Get the version code of calling process.
     */
    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            Log.e(LOG_TAG, "PackageManager is null");
            return -1;
        }
        try {
            // Flags 0 asks for basic package info only; every failure path ends in -1.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            if (info == null) {
                Log.e(LOG_TAG, "PackageInfo is null");
                return -1;
            }
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Get the version name of calling process.
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            Log.e(LOG_TAG, "PackageManager is null");
            return "";
        }
        try {
            // Mirrors getVersionCode, with "" as the failure value.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            if (info == null) {
                Log.e(LOG_TAG, "PackageInfo is null");
                return "";
            }
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Check the system flag of calling process.
     */
    public static boolean isSystemApp(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo == null) {
            return false;
        }
        // True only when FLAG_SYSTEM is set; a missing ApplicationInfo counts as not a system app.
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isDebuggable(Context context) {
        // Reads FLAG_DEBUGGABLE from the app's own ApplicationInfo flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Base64 encoder.
     */
    public static String encodeBase64(String value) {
        byte[] buf = new byte[0];
        try {
            // UTF-8 is always supported, so buf stays empty only for an empty input, which makes
            // the method return null.
            buf = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (buf.length == 0) {
            return null;
        }
        // URL_SAFE swaps '+' and '/' for '-' and '_'. Without NO_WRAP or NO_PADDING, the result
        // keeps '=' padding and a trailing line break.
        return Base64.encodeToString(buf, Base64.URL_SAFE);
    }

    /**
     * Returns TelephonyManager instance.
     * */
    private static TelephonyManager getTelephonyManager(Context context) {
        // Fetched once; later calls reuse it whatever context they pass.
        if (telephonyManager == null) {
            telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * Returns SubscriptionManager instance.
     * */
    private static SubscriptionManager getSubscriptionManager(Context context) {
        if (subscriptionManager == null) {
            // Same one-time caching as getTelephonyManager.
            subscriptionManager = SubscriptionManager.from(context);
        }
        return subscriptionManager;
    }

    /**
     * Returns the number of phones available, cached after the first non-zero result.
     * */
    public static int getPhoneCount(Context context) {
        //initialize phoneCount if not initialized yet.
        if (phoneCount == 0) {
            TelephonyManager tm = getTelephonyManager(context);
            if (tm != null) {
                // A zero count or a missing manager leaves phoneCount at 0, so the next call
                // queries again.
                phoneCount = tm.getPhoneCount();
            }
        }
        return phoneCount;
    }

    /**
     * Get the OTA version of this device.
     */
    public static String getOtaVersion() {
        if (cachedOtaVersion.equals("")) {
            try {
                // SystemProperties is a hidden platform class, reached here by reflection. Its
                // get(key) returns "" for an unset property, which leaves the cache empty so the
                // next call retries. Any reflection failure is logged and "" is returned.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                return cachedOtaVersion =
                        (String)get.invoke(null, "ro.build.version.ota");
            } catch (Exception e) {
                Log.e(LOG_TAG, "Platform error: " + e.toString());
            }
        }
        return cachedOtaVersion;
    }

    // Allowed signing certificate.
    static final Signature[] ALLOWED_SIGNATURES = {
        new Signature("308204433082032ba003020102020900c2e08746644a308d300d06092a864886f70d01010405003074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964301e170d3038303832313233313333345a170d3336303130373233313333345a3074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f696430820120300d06092a864886f70d01010105000382010d00308201080282010100ab562e00d83ba208ae0a966f124e29da11f2ab56d08f58e2cca91303e9b754d372f640a71b1dcb130967624e4656a7776a92193db2e5bfb724a91e77188b0e6a47a43b33d9609b77183145ccdf7b2e586674c9e1565b1f4c6a5955bff251a63dabf9c55c27222252e875e4f8154a645f897168c0b1bfc612eabf785769bb34aa7984dc7e2ea2764cae8307d8c17154d7ee5f64a51a44a602c249054157dc02cd5f5c0e55fbef8519fbe327f0b1511692c5a06f19d18385f5c4dbc2d6b93f68cc2979c70e18ab93866b3bd5db8999552a0e3b4c99df58fb918bedc182ba35e003c1b4b10dd244a8ee24fffd333872ab5221985edab0fc0d0b145b6aa192858e79020103a381d93081d6301d0603551d0e04160414c77d8cc2211756259a7fd382df6be398e4d786a53081a60603551d2304819e30819b8014c77d8cc2211756259a7fd382df6be398e4d786a5a178a4763074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964820900c2e08746644a308d300c0603551d13040530030101ff300d06092a864886f70d010104050003820101006dd252ceef85302c360aaace939bcff2cca904bb5d7a1661f8ae46b2994204d0ff4a68c7ed1a531ec4595a623ce60763b167297a7ae35712c407f208f0cb109429124d7b106219c084ca3eb3f9ad5fb871ef92269a8be28bf16d44c8d9a08e6cb2f005bb3fe2cb96447e868e731076ad45b33f6009ea19c161e62641aa99271dfd5228c5c587875ddb7f452758d661f6cc0cccb7352e424cc4365c523532f7325137593c4ae341f4db41edda0d0b1071a7c440f0fe9ea01cb627ca674369d084bd2fd911ff06cdbf2cfa10dc0f893ae35762919048c7efc64c7144178342f70581c9de573af55b390dd7fdb9418631895d5f759f30112687ff621410c069308a")
    };

    /**
     * Each inner array is one complete signature set, and a package passes if its set equals any
     * of them. Signature compares by its encoded bytes, which are given above as hex.
     */
    static final Signature[][] ALLOWED_SIGNATURE_SETS = new Signature[][] {ALLOWED_SIGNATURES};

    /**
     * Compares the calling app's signature with the expected signature.
     * Returns true if the signature is allowed.
     * Returns false if the signature is not found or signature does not match.
     */
    public static boolean isSignatureAllowed(Signature[] signatures) {
        for (int i = 0; i < ALLOWED_SIGNATURE_SETS.length; i++) {
            int result = compareSignatureSets(ALLOWED_SIGNATURE_SETS[i], signatures);
            // 0 is PackageManager.SIGNATURE_MATCH, the only code compareSignatureSets returns for
            // equal sets.
            if (result == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares two sets of signatures. Returns PackageManager.SIGNATURE_MATCH if both hold
     * the same signatures, otherwise one of the other PackageManager signature codes.
     */
    static int compareSignatureSets(Signature[] subSig, Signature[] sig) {
        // Null sets map to the NEITHER_SIGNED, FIRST_NOT_SIGNED or SECOND_NOT_SIGNED codes, all
        // non-zero, so isSignatureAllowed rejects them.
        if (subSig == null) {
            return sig == null ?
                    PackageManager.SIGNATURE_NEITHER_SIGNED :
                    PackageManager.SIGNATURE_FIRST_NOT_SIGNED;
        }

        if (sig == null) {
            return PackageManager.SIGNATURE_SECOND_NOT_SIGNED;
        }

        // Order and duplicates are ignored, but the sets must be equal, not merely overlap:
        // allowed {A} matches {A} or {A, A} but not {A, B}.
        HashSet<Signature> set1 = new HashSet<Signature>();
        for (Signature signature : subSig) {
            set1.add(signature);
        }
        HashSet<Signature> set2 = new HashSet<Signature>();
        for (Signature signature : sig) {
            set2.add(signature);
        }

        // Make sure the subSig signatures are a set equal to sig.
        return set1.equals(set2) ? PackageManager.SIGNATURE_MATCH : PackageManager.SIGNATURE_NO_MATCH;
    }
}
