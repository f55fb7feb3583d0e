/*
 * Parameter objects implement toParam to give their fields as a map; the constants are key names
 * for such maps.
 */
package com.ixlalor.tv.library.account.retrofit;

import java.util.Map;

public interface Paramable {
    String KEY_LANG = "lang";
    String KEY_PACKAGE_NAME = "packageName";
    String KEY_APP = "app";
    String KEY_VERSION = "version";
    String KEY_CLIENT = "client";
    String KEY_DEVICE_TYPE = "deviceType";
    String KEY_SN = "sn";
    String KEY_DEVICE_ID = "deviceId";
    String KEY_DEVICE_NAME = "deviceName";

    Map<String, Object> toParam();

}
