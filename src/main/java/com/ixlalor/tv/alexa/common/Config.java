/*
 * Loads run-time settings into static fields that the whole client shares. initConfig fills the
 * smart-home config from the bundled JSON, the friendly name and the version name. setSN fills the
 * SN and derives both event topics from it. Nothing is loaded lazily, so each getter returns null
 * until its matching call has run: initConfig needs a Context, and setSN needs the account's uuid.
 */
package com.ixlalor.tv.alexa.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.gson.Gson;
import com.ixlalor.tv.alexa.model.SmartHomeConfig;
import com.ixlalor.tv.common.Logger;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The client's run-time configuration: the smart-home config shipped in assets, the device's SN (the
 * account uuid), its friendly name, the app version and the event topics that carry the SN.
 */
public class Config {
    private static final String TAG = "Config";
    private static final String SMART_HOME_CONFIG = "smarthome_config.json";

    /**
     * Stays null when the asset is missing or its JSON fails to parse, because initConfig only
     * logs that failure.
     */
    public static SmartHomeConfig smartHomeConfig = null;
    /**
     * Both topics stay null until setSN runs, and they change each time it runs.
     */
    public static String ADDORUPDATE_TOPIC = null;
    public static String CHANGEREPORT_TOPIC = null;

    private static String sSN = null;
    private static String sFriendlyName = null;
    private static String sSoftwareVersionName = null;

    public static void initConfig(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(SMART_HOME_CONFIG),
                StandardCharsets.UTF_8)) {
            smartHomeConfig = new Gson().fromJson(reader, SmartHomeConfig.class);
        } catch (Exception e) {
            Logger.e(TAG, "can't load " + SMART_HOME_CONFIG + ": " + e);
        }
        // Every initConfig reads this again, overwriting any name given earlier to
        // setFriendlyName; the value is null when the system setting is unset.
        sFriendlyName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        try {
            sSoftwareVersionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "no version: " + e);
        }
    }

    public static void setSN(String sn) {
        sSN = sn;
        // Each topic is its fixed prefix with the SN as the last path segment: sn "ABC" gives
        // topics ending in /AddOrUpdateReport/ABC and /ChangeReport/ABC, and a null sn ends them
        // in /null.
        ADDORUPDATE_TOPIC = "oneplus/smarthome/TV/events/AddOrUpdateReport/" + sn;
        CHANGEREPORT_TOPIC = "oneplus/smarthome/TV/events/ChangeReport/" + sn;
    }

    public static String getSN() {
        return sSN;
    }

    public static void setFriendlyName(String name) {
        sFriendlyName = name;
    }

    public static String getFriendlyName() {
        return sFriendlyName;
    }

    public static String getSoftwareVersionName() {
        return sSoftwareVersionName;
    }

    /**
     * Level 0 selects the first entry of each Constants.Mqtt array, which is also the only entry.
     */
    public static int getDevelopLevel() {
        return 0;
    }

    /** The key the gateway client signs with; it is empty, no key is set. */
    public static String getGateWayPrivateKey(int developLevel) {
        return "";
    }
}
