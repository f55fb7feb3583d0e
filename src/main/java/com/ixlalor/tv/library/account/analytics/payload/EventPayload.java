package com.ixlalor.tv.library.account.analytics.payload;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlalor.tv.library.account.device.DeviceInfoUtil;

/**
 * Event payload data class.
 */
public class EventPayload extends JSONObject {

    /**
     * JSON format of payload.
     */
    public static final String KEY_ID = "id";

    /**
     * JSON format of payload.
     */
    public static final String KEY_APP_ID = "pi";

    /**
     * JSON format of payload.
     */
    public static final String KEY_SESSION_ID = "si";

    /**
     * JSON format of payload.
     */
    public static final String KEY_TIMESTAMP = "ts";

    /**
     * JSON format of payload.
     */
    public static final String KEY_PACKAGE_NAME = "pn";

    /**
     * JSON format of payload.
     */
    public static final String KEY_CLASS_NAME = "cn";

    /**
     * JSON format of payload.
     */
    public static final String KEY_EVENT_NAME = "en";

    /**
     * JSON format of payload.
     */
    public static final String KEY_SYSTEM_INFO = "sa";

    /**
     * JSON format of payload.
     */
    public static final String KEY_OBJECT_INFO = "oi";

    /**
     * JSON format of payload.
     */
    public static final String KEY_OBJECT_INFO_ALT = "oi";

    /**
     * JSON format of payload.
     */
    public static final String KEY_PAGE_VERSION_CODE = "pvc";

    /**
     * JSON format of payload.
     */
    public static final String KEY_PAGE_VIEW_COUNT = "pvn";

    /**
     * JSON format of payload.
     */
    public static final String KEY_VERSION = "it";

    /**
     * JSON format of payload.
     */
    public static final String KEY_REVISION = "rv";

    /**
     * Constructs this object.
     */
    public EventPayload() {
    }

    /**
     * Constructs this object.
     *
     * @param eventPayload a {@link PayloadBuilder} object
     */
    public EventPayload(PayloadBuilder eventPayload, int type) {
        // The builder subclass selects the layout. An OS payload holds en, ts and oi. An App
        // payload holds ts, pn, pvc (the version code), en, oi and rv. Any other subclass yields
        // an empty object.
        if (eventPayload instanceof EventPayload.OsPayloadBuilder) {
            try {
                put(KEY_EVENT_NAME, eventPayload.eventName);
                put(KEY_TIMESTAMP, System.currentTimeMillis());
                // dataType defaults to TYPE_OBJECT, so a builder given neither setter writes its
                // objectData map, which the constructors initialize empty.
                if (type == PayloadBuilder.TYPE_OBJECT) {
                    put(KEY_OBJECT_INFO, new JSONObject(eventPayload.objectData));
                } else {
                    put(KEY_OBJECT_INFO, new JSONArray(eventPayload.arrayData));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (eventPayload instanceof EventPayload.AppPayloadBuilder) {
            try {
                put(KEY_TIMESTAMP, System.currentTimeMillis());
                put(KEY_PACKAGE_NAME, eventPayload.packageName);
                put(KEY_PAGE_VERSION_CODE, eventPayload.pageVersionCode);
                put(KEY_EVENT_NAME, eventPayload.eventName);
                if (type == PayloadBuilder.TYPE_OBJECT) {
                    put(KEY_OBJECT_INFO, new JSONObject(eventPayload.objectData));
                } else {
                    put(KEY_OBJECT_INFO, new JSONArray(eventPayload.arrayData));
                }
                // JSONObject.put with a null value removes the key, so a null revision or package
                // name leaves that key out.
                put(KEY_REVISION, eventPayload.revision);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An abstract class as a superclass of event payload class.
     */
    public abstract class PayloadBuilder {
        /**
         * Package-private fields read directly by the EventPayload constructor. These builders are
         * non-static, so an enclosing EventPayload is needed to create them.
         */
        String appId;

        String packageName;

        String className;

        int processUid;

        int processPid;

        int pageVersionCode;

        String versionName;

        String eventName;

        boolean isDebuggable;

        String revision;

        Map<String, String> objectData;

        ArrayList<HashMap<String, String>> arrayData;

        /**
         * dataType starts at 0, which is TYPE_OBJECT.
         */
        static final int TYPE_OBJECT = 0;

        static final int TYPE_ARRAY = 1;

        int dataType;

        /**
         * Sets the value of eventName.
         *
         * @param eventName value of eventName.
         */
        public PayloadBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        /**
         * Sets the value of objectData.
         *
         * @param objectData value of objectData.
         */
        public PayloadBuilder setObjectData(Map<String, String> objectData) {
            // A null argument is ignored, and the previous data and type are kept. Whichever
            // setter last received non-null data sets dataType.
            if (objectData != null) {
                this.dataType = TYPE_OBJECT;
                this.objectData = objectData;
            }
            return this;
        }

        /**
         * Sets the value of array data.
         *
         * @param arrayData value of array data.
         */
        public PayloadBuilder setArrayData(ArrayList<HashMap<String, String>> arrayData) {
            if (arrayData != null) {
                this.dataType = TYPE_ARRAY;
                this.arrayData = arrayData;
            }
            return this;
        }

        /**
         * Builds the payload by data from {@link #objectData} and {@link #arrayData}.
         *
         * @return an payload object.
         */
        public EventPayload build() {
            // Each call builds a separate EventPayload with its own "ts" taken at build time.
            return new EventPayload(this, dataType);
        }
    }

    /**
     * App Payload.
     */
    public class AppPayloadBuilder extends PayloadBuilder {

        /**
         * Constructs this object.
         *
         * @param context context the payload data is read from
         */
        public AppPayloadBuilder(Context context) {
            super();
            appId = DeviceInfoUtil.getSerial(context);
            packageName = context.getPackageName();
            className = context.getClass().getSimpleName();
            processUid = DeviceInfoUtil.getProcessUid(context);
            processPid = DeviceInfoUtil.getProcessPid(context);
            pageVersionCode = DeviceInfoUtil.getVersionCode(context);
            versionName = DeviceInfoUtil.getVersionName(context);
            eventName = "";
            // Read by AppEventTracker to choose the category when no object data is given.
            isDebuggable = DeviceInfoUtil.isDebuggable(context);
            // Starts empty, so a build without setObjectData writes "oi" as an empty object.
            objectData = new HashMap<>();
            arrayData = new ArrayList<>();
            revision = DeviceInfoUtil.getOtaVersion();
        }
    }

    /**
     * OS Payload.
     */
    public class OsPayloadBuilder extends PayloadBuilder {

        /**
         * Constructs this object.
         *
         * @param context context the payload data is read from
         */
        public OsPayloadBuilder(Context context) {
            super();
            // Only the fields used by the OS layout and appId are filled; package and version
            // fields stay at their defaults.
            appId = DeviceInfoUtil.getSerial(context);
            eventName = "";
            objectData = new HashMap<>();
            arrayData = new ArrayList<>();
            revision = DeviceInfoUtil.getOtaVersion();
        }
    }
}
