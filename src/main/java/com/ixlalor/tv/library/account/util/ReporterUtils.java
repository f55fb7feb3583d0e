/*
 * Singleton that reports UI analytics events through a BatchEventTracker, attaching a map of
 * device data to each one. The constructor fills the shared common map once with serial, UUID,
 * model, brand, ROM details, root flag and similar values. Each public event method first
 * refreshes the time-dependent entries (language, zone offset, timestamp). It then copies the map,
 * adds any event-specific field and passes the copy to onEvent, which logs it and calls track.
 */
package com.ixlalor.tv.library.account.util;

import android.os.Build;

import com.ixlalor.tv.alexa.util.SystemPropertiesUtils;
import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.analytics.payload.BatchEventTracker;
import com.ixlalor.tv.library.account.device.DeviceUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ReporterUtils {

    private static final String TAG = "ReporterUtils";

    /**
     * Single tracker, created once with the application context and app id; every event goes
     * through it.
     */
    private BatchEventTracker mOSTracker;
    /**
     * Shared device data; only updateCommonDataMap mutates it after construction, and events
     * always receive a copy.
     */
    private Map<String, String> mCommonDataMap;

    /**
     * The nested Holder's static field is built on first access, so the tracker and device lookups
     * run the first time getInstance is called.
     */
    public static ReporterUtils getInstance() {
        return ReporterUtils.Holder.INSTANCE;
    }

    private static final class Holder {
        static final ReporterUtils INSTANCE = new ReporterUtils();
    }

    /**
     * ApplicationContextHolder must already hold a context when getInstance is first called,
     * because the tracker is built here from it.
     */
    private ReporterUtils() {
        mOSTracker = new BatchEventTracker(ApplicationContextHolder.getContext()
                , ReporterConstants.Value.APP_ID);
        mCommonDataMap = new HashMap<>();

        mCommonDataMap.put(ReporterConstants.Common.APP_ID, ReporterConstants.Value.APP_ID);
        mCommonDataMap.put(ReporterConstants.Common.SN, DeviceUtil.getSerialNumber());
        mCommonDataMap.put(ReporterConstants.Common.UUID, DeviceUtil.getUUID());
        mCommonDataMap.put(ReporterConstants.Common.DEVICE_MODEL_NAME, Build.MODEL);
        mCommonDataMap.put(ReporterConstants.Common.DEVICE_SIZE, getDeviceSize());
        mCommonDataMap.put(ReporterConstants.Common.BRAND, Build.BRAND);
        mCommonDataMap.put(ReporterConstants.Common.ROM_VERSION, getRomVersion());
        mCommonDataMap.put(ReporterConstants.Common.ANDROID_VERSION, Build.VERSION.RELEASE);
        mCommonDataMap.put(ReporterConstants.Common.SYSTEM_LANGUAGE, getSystemLanguage());
        mCommonDataMap.put(ReporterConstants.Common.ROM_VERSION_TYPE, Build.TYPE);
        mCommonDataMap.put(ReporterConstants.Common.GREENWICH_MEAN_TIME_ZONE, getGMT());
        mCommonDataMap.put(ReporterConstants.Common.TIMESTAMP, getTimestamp());
        // Previous active time is sent as an empty string; nothing in this class ever sets it.
        mCommonDataMap.put(ReporterConstants.Common.PREVIOUS_ACTIVE_TIME, "");
        mCommonDataMap.put(ReporterConstants.Common.ROOT, isRootDevice());
    }

    private String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The calendar's GMT zone does not affect the output: a Date is an instant and the "Z" pattern
     * prints the offset of the formatter's default zone. A device set to UTC+5:30 yields
     * "GMT+0530".
     */
    private String getGMT() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                Locale.getDefault());
        Date currentLocalTime = calendar.getTime();
        DateFormat zoneFormat = new SimpleDateFormat("Z", Locale.getDefault());
        return String.format("GMT%s", zoneFormat.format(currentLocalTime));
    }

    private String getDeviceSize() {
        return SystemPropertiesUtils.getProperty("vendor.display-size", "");
    }

    private String getRomVersion() {
        return SystemPropertiesUtils.getProperty("ro.vendor.build.op.firmware.version", "");
    }

    /**
     * Uses java.time, which is only available from API 26 (O); older devices send an empty
     * timestamp. The ISO local format has no zone, so tz supplies the offset.
     */
    private String getTimestamp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.now());
        } else {
            return "";
        }
    }

    private String isRootDevice() {
        return toFlagString(isRoot());
    }

    /**
     * Root is reported only by the presence of an su binary in either system directory;
     * toFlagString turns the result into "1" or "0".
     */
    private boolean isRoot() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /**
     * The status is put into a copy, so it never leaks into mCommonDataMap or into later events.
     */
    public void rccCardShow(String status) {
        Logger.i(TAG, "RccCardShow: appid=" + ReporterConstants.Value.APP_ID);
        updateCommonDataMap();
        Map<String, String> data = new HashMap<>(mCommonDataMap);
        data.put(ReporterConstants.FieldName.RCC_SHOW_STATUS, status);
        onEvent(ReporterConstants.EventName.RCC_CARD_EXP, data);
    }

    public void rccCardClicked(String status) {
        Logger.i(TAG, "RccCardClicked: ");
        updateCommonDataMap();
        Map<String, String> data = new HashMap<>(mCommonDataMap);
        data.put(ReporterConstants.FieldName.RCC_CL_STATUS, status);
        onEvent(ReporterConstants.EventName.RCC_CARD_CL, data);
    }

    public void lkBtnExp() {
        Logger.i(TAG, "lkBtnExp: ");
        updateCommonDataMap();
        Map<String, String> data = new HashMap<>(mCommonDataMap);
        onEvent(ReporterConstants.EventName.LK_BTN_EXP, data);
    }

    public void lkBtnClicked() {
        Logger.i(TAG, "lkBtnClicked: ");
        updateCommonDataMap();
        Map<String, String> data = new HashMap<>(mCommonDataMap);
        onEvent(ReporterConstants.EventName.LK_BTN_CL, data);
    }

    public void rccPgExp() {
        Logger.i(TAG, "rccPgExp: ");
        updateCommonDataMap();
        Map<String, String> data = new HashMap<>(mCommonDataMap);
        onEvent(ReporterConstants.EventName.RCC_PG_EXP, data);
    }

    /**
     * Every public event method ends here; the whole payload is logged before tracking.
     */
    private void onEvent(String eventName, Map<String, String> data) {
        Logger.i(TAG, String.format("onEvent: %s => %s", eventName, data));
        mOSTracker.track(eventName, data);
    }

    /**
     * Only these three entries can change while the app runs; every other common field keeps its
     * constructor value.
     */
    private void updateCommonDataMap() {
        mCommonDataMap.put(ReporterConstants.Common.SYSTEM_LANGUAGE, getSystemLanguage());
        mCommonDataMap.put(ReporterConstants.Common.GREENWICH_MEAN_TIME_ZONE, getGMT());
        mCommonDataMap.put(ReporterConstants.Common.TIMESTAMP, getTimestamp());
    }

    private String toFlagString(boolean flag) {
        return flag ? "1" : "0";
    }
}
