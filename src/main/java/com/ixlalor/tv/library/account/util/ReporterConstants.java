/*
 * String keys and values for analytics events: the app id passed to the tracker, the short field
 * names of the device data attached to every event, the per-event field names and the event names
 * themselves.
 */
package com.ixlalor.tv.library.account.util;

public class ReporterConstants {

    public static final class Value {
        /**
         * Used twice: as the app id handed to the event tracker's constructor and as the value of
         * the appid field in every event.
         */
        public static final String APP_ID = "YOUR_APP_ID";
    }

    public static final class Common {
        public static final String APP_ID = "appid";
        public static final String SN = "sn";
        public static final String UUID = "uid";
        public static final String DEVICE_MODEL_NAME = "mn";
        public static final String BRAND = "br";
        public static final String ROM_VERSION = "rw";
        public static final String ANDROID_VERSION = "av";
        public static final String SYSTEM_LANGUAGE = "la";
        public static final String ROM_VERSION_TYPE = "it";
        public static final String DEVICE_SIZE = "sz";
        public static final String PREVIOUS_ACTIVE_TIME = "pat";
        public static final String GREENWICH_MEAN_TIME_ZONE = "tz";
        public static final String TIMESTAMP = "ts";
        public static final String ROOT = "ro";
    }

    /**
     * Both constants map to the same key "status", so an event carries one status value whichever
     * constant is used.
     */
    public static final class FieldName {
        public static final String RCC_SHOW_STATUS = "status";
        public static final String RCC_CL_STATUS = "status";
    }

    public static final class EventName {
        public static final String RCC_CARD_EXP = "rcc_card_exp";
        public static final String RCC_CARD_CL = "rcc_card_cl";
        public static final String LK_BTN_EXP = "lk_btn_exp";
        public static final String LK_BTN_CL = "lk_btn_cl";
        public static final String RCC_PG_EXP = "rcc_pg_exp";
    }
}
