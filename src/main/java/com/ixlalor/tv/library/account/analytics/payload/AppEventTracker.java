package com.ixlalor.tv.library.account.analytics.payload;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * An event tracker for application events.
 */
public class AppEventTracker extends EventTracker {

    /**
     * App start event.
     */
    public static final String EVENT_APP_START = EventTracker.EVENT_START;

    /**
     * App stop event.
     */
    public static final String EVENT_APP_STOP = EventTracker.EVENT_STOP;

    /**
     * App crashlog event.
     */
    public static final String EVENT_APP_CRASH = EventTracker.EVENT_CRASH;

    /**
     * App message event.
     */
    public static final String EVENT_APP_MESSAGE = EventTracker.EVENT_MESSAGE;

    /**
     * Default category, used when the builder flag is set and no object data is given.
     */
    public static final String CATEGORY_DEFAULT = "1000000002";

    /**
     * Category used for events carrying object data.
     */
    public static final String CATEGORY_CUSTOM = "1000000005";

    /**
     * Category used when the builder flag is not set and no object data is given.
     */
    public static final String CATEGORY_FALLBACK = "1000000004";

    private static final String TAG = AppEventTracker.class.getSimpleName();

    private Context mContext;

    /**
     * track overwrites this on every successful build. A category given to the constructor
     * therefore lasts only until the first track call that gets past the builder.
     */
    private String category = CATEGORY_DEFAULT;

    /**
     * Constructs this object.
     * @param context context for working with {@link android.content.ContentResolver
     *                ContentResolver}
     */
    public AppEventTracker(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Constructs this object.
     * @param context context for working with {@link android.content.ContentResolver
     *                ContentResolver}
     * @param category category
     */
    public AppEventTracker(Context context, String category) {
        super(context);
        this.mContext = context;
        this.category = category;
    }

    /**
     * Tracks "App start" event.
     */
    public void trackStart() {
        track(EVENT_START, null);
    }

    /**
     * Tracks "App stop" event.
     */
    public void trackStop() {
        track(EVENT_STOP, null);
    }

    @Override
    public void track(String eventName, Map<String, String> objectData) {
        // Returns before anything is queued, so nothing is stored for this event.
        if (mContext == null) {
            Log.e(TAG, "Context is null.");
            return;
        }

        Log.d(TAG, "App Event: " + eventName);
        // Also serves as the enclosing instance for the inner builder. If the builder throws, this
        // empty object is what gets serialized.
        EventPayload payload = new EventPayload();

        try {
            // build returns a new EventPayload, which replaces the one created above.
            EventPayload.AppPayloadBuilder builder = payload.new AppPayloadBuilder(mContext);
            if (objectData != null) {
                payload = builder.setEventName(eventName).setObjectData(objectData).build();
            } else {
                payload = builder.setEventName(eventName).build();
            }

            // Object data always selects CATEGORY_CUSTOM. Without it, the builder's
            // isDebuggable flag chooses between CATEGORY_DEFAULT and CATEGORY_FALLBACK.
            if (objectData != null) {
                category = CATEGORY_CUSTOM;
            } else {
                if (builder.isDebuggable) {
                    category = CATEGORY_DEFAULT;
                } else {
                    category = CATEGORY_FALLBACK;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "onEvent RuntimeException: ", e);
        }

        // Inserted even if building failed; the payload is then empty
        final ContentValues values = new ContentValues();
        values.put("OP_payload", payload.toString());
        // Queue time in milliseconds, kept apart from the "ts" value written inside the payload.
        values.put("OP_payload_timestamp", System.currentTimeMillis());
        values.put("OP_payload_category", category);
        insertPayload(values);
    }
}
