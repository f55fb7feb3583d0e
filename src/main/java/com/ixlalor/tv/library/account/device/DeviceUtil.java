package com.ixlalor.tv.library.account.device;

import android.os.Build;

import com.ixlalor.tv.library.account.util.ApplicationContextHolder;

/**
 * This device's identifiers, as stored with the account. The uuid is the hashed ANDROID_ID, the
 * same for every start on the device; it becomes the Alexa SN.
 */
public class DeviceUtil {
    public static String getSerialNumber() {
        return DeviceInfoUtil.getSerial(ApplicationContextHolder.getContext());
    }

    public static String getMacAddress() {
        return DeviceInfoUtil.getWifiMacAddress(ApplicationContextHolder.getContext());
    }

    public static String getUUID() {
        return DeviceInfoUtil.getAndroidId(ApplicationContextHolder.getContext());
    }

    public static String getTVModel() {
        return Build.MODEL;
    }
}
