/*
 * Static helpers for the event builders: UTC timestamps, the OTA version from a system property, a
 * device serial that falls back to a MAC address, and MAC lookup across network interfaces. MACs
 * are formatted as lowercase hex bytes joined by hyphens.
 */
package com.ixlalor.tv.alexa.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.ixlalor.tv.common.Logger;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Shifts the current local time back by the zone and daylight-saving offsets, then formats it
     * with default-zone formatters, so the printed wall clock is UTC. Example: 10:00:00 local at
     * UTC+2 with no DST subtracts 7,200,000 ms and gives "yyyy-MM-ddT08:00:00Z".
     */
    public static String getUTCFormatedTime() {
        SimpleDateFormat date_format_local_date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat date_format_local_time = new SimpleDateFormat("HH:mm:ss");
        Calendar cal_utc = Calendar.getInstance();
        int zone_offset = cal_utc.get(Calendar.ZONE_OFFSET);
        int dst_offset = cal_utc.get(Calendar.DST_OFFSET);
        cal_utc.add(Calendar.MILLISECOND, -(zone_offset + dst_offset));
        Date d = cal_utc.getTime();
        return date_format_local_date.format(d) + "T" + date_format_local_time.format(d) + "Z";
    }

    /**
     * Same UTC shift as getUTCFormatedTime, but with a space between date and time and no T or Z
     * marker.
     */
    public static String getUTCFormattedTimestamp() {
        SimpleDateFormat date_format_simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar cal_utc = Calendar.getInstance();
        int zone_offset = cal_utc.get(Calendar.ZONE_OFFSET);
        int dst_offset = cal_utc.get(Calendar.DST_OFFSET);
        cal_utc.add(Calendar.MILLISECOND, -(zone_offset + dst_offset));
        Date d = cal_utc.getTime();
        return date_format_simple.format(d);
    }

    /**
     * Without READ_PHONE_STATE, the first interface that has a hardware address supplies the
     * value, which is null if none does; with the permission, Build.getSerial is used.
     */
    public static String getSerialNo(Context context) {
        String serialno = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            serialno = getMacAdress();
            Logger.d(TAG, "We don't have READ_PHONE_STATE permission, use mac address instead");
        } else {
            serialno = Build.getSerial();
        }
        return serialno;
    }

    public static String getOTAVersion() {
        return SystemPropertiesUtils.getProperty("ro.vendor.build.op.version.ota", "UNKNOWN");
    }

    /**
     * Replaces every literal "{SN}" in topic with the value from getSerialNo.
     */
    public static String fillConstantsTopicSn(String topic, Context context) {
        return topic.replaceAll("\\{SN\\}", getSerialNo(context));
    }

    /**
     * Collects MACs of interfaces whose display name is in ethDeviceNames, in enumeration order
     * rather than list order. It returns an empty list when the system gives no interface
     * enumeration, stops at a null element, and returns what it has so far if an exception occurs.
     */
    public static List<String> getMacAddresses(List<String> ethDeviceNames) {
        List<String> macAddresses = new ArrayList<>(2);
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            if (nis != null) {
                while (nis.hasMoreElements()) {
                    NetworkInterface ni = nis.nextElement();
                    if (ni != null) {
                        byte[] macByte = ni.getHardwareAddress();
                        if (macByte != null) {
                            if (ethDeviceNames.contains(ni.getDisplayName())) {
                                macAddresses.add(macToString(macByte));
                            }
                        }
                    } else {
                        break;
                    }
                }
            } else {
                macAddresses = Collections.emptyList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddresses;
    }

    /**
     * Picks wlan0 for an active Wi-Fi network and eth0 for Ethernet; a null context, no active
     * network or any other network type gives null.
     */
    public static String getOnLineMacAddress(Context context) {
        ConnectivityManager connectivityManager = context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        String macadress = null;
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                macadress = getMacAddress("wlan0");
             } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                macadress = getMacAddress("eth0");
             }
        }
        return macadress;
    }

    /**
     * Returns the MAC of the first interface with a hardware address and the given display name,
     * or null if there is none or the interface list fails.
     */
    public static String getMacAddress(String displayName) {
        String macSerial = null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                if (ni != null) {
                    byte[] macByte = ni.getHardwareAddress();
                    if (macByte != null) {
                        if (ni.getDisplayName().equals(displayName)) {
                            macSerial = macToString(macByte);
                            return macSerial;
                        }
                    }
                } else {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return macSerial;
    }

    /**
     * Returns the MAC of the first interface that reports any hardware address, whatever its name,
     * or null.
     */
    public static String getMacAdress() {
        String strMacAddr = null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                if (ni != null) {
                    byte[] macByte = ni.getHardwareAddress();
                    if (macByte != null) {
                        strMacAddr = macToString(macByte);
                        return strMacAddr;
                    }
                } else {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return strMacAddr;
    }

    /**
     * Formats each byte as two lowercase hex digits joined by hyphens. Example: {0x00, 0x1A, 0xFF}
     * gives "00-1a-ff", and a null or empty array gives "".
     */
    public static String macToString(byte[] macByte) {
        if (macByte == null) {
            return "";
        }

        int mac;
        StringBuilder sbuf = new StringBuilder();
        for (int i = 0; i < macByte.length; i++) {
            // Masking with 255 turns negative bytes into 0..255, so 0xFF prints as "ff" and not as
            // a sign-extended value.
            mac = macByte[i] & 255;
            if (i != 0) {
                sbuf.append(String.format("-%02x", mac));
            } else {
                sbuf.append(String.format("%02x", mac));
            }
        }

        return sbuf.toString();
    }

    /**
     * Lists cls first and then each superclass up to Object. Example: String gives [String,
     * Object], and an interface gives just itself because its superclass is null.
     */
    public static List<Class> getSuperClass(Class cls) {
        List<Class> result = new ArrayList<>();
        Class superClass = cls;
        do {
            result.add(superClass);
            superClass = superClass.getSuperclass();
        } while (superClass != null);
        return result;
    }
}
