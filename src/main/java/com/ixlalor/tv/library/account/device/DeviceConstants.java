/*
 * Holds fixed names and keys: service keys, payload category names, and the content provider
 * authority, table and column names for a payload database, plus a key for a payload id counter.
 * Nothing here is computed.
 */
package com.ixlalor.tv.library.account.device;

/**
 * DeviceConstants
 *
 * Common constants for the ODM.
 */
public class DeviceConstants {

    /**
     * Service related constants.
     */
    public static final String SERVICE_NAME = "DeviceManager";
    /**
     * These are compile-time constants, so other classes get the value inlined and must be
     * recompiled when it changes.
     */
    public static final String LOCATE_JOB_KEY = "#ODM_RECEIVE_LOCATE_JOB#";
    public static final String ENABLE_SERVICE_KEY = "#ODM_ENABLE_SERVICE#";

    /**
     * Payload category constants.
     */
    public static final String OS_CATEGORY = "os";
    public static final String APP_CATEGORY = "app";
    public static final String THIRD_PARTY_APP_CATEGORY = "third_party_app";
    public static final String CUSTOM_DATA_CATEGORY = "custom_data";

    /**
     * DB related constants.
     */
    public class PayloadDatabase {
        /**
         * PayloadDatabase and PayloadIdCounter are inner classes, but their static final constants
         * are still read through the class name, with no instance needed.
         */
        public static final String PROVIDER_AUTHORITY =
                "net.oneplus.odm.provider.PayloadProvider";
        public static final int VERSION = 1;
        public static final String PAYLOAD_TABLE = "OP_payload";
        public static final String UPLOAD_TABLE = "OP_payload_upload_table";
        public static final String PAYLOAD_ID_COLUMN = "OP_payload_id";
        public static final String PAYLOAD_TIMESTAMP_COLUMN = "OP_payload_timestamp";
        public static final String PAYLOAD_CATEGORY_COLUMN = "OP_payload_category";
        public static final String DEVICEINFO_PAYLOAD_TABLE = "OP_deviceinfo_payload";
        public static final String DEVICEINFO_UPLOAD_TABLE =
                "OP_deviceinfo_payload_upload_table";
        public static final String DEVICEINFO_PAYLOAD_ID_COLUMN = "OP_deviceinfo_payload_id";
        public static final String DEVICEINFO_PAYLOAD_TIMESTAMP_COLUMN =
                "OP_deviceinfo_payload_timestamp";
    }

    public class PayloadIdCounter {
        public static final String PAYLOAD_ID_COUNT_KEY = "OP_db_payload_id_count";
    }
}
