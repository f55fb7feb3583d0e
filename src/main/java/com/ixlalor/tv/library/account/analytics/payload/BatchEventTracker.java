package com.ixlalor.tv.library.account.analytics.payload;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An event tracker for batch.
 */

public class BatchEventTracker extends EventTracker {

    private static final String TAG = BatchEventTracker.class.getSimpleName();

    private String category = "1000000003";

    /**
     * Keyed by event name. It is created only by the constructors that take batchSize; the others
     * leave it null with batchSize -1, so it is never read.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> pendingEvents;

    /**
     * -1 disables batching, and trackBatched then only logs.
     */
    private int batchSize = -1;

    /**
     * Constructs this object.
     *
     * @param context context for working with {@link android.content.ContentResolver
     *                ContentResolver}
     */
    public BatchEventTracker(Context context) {
        super(context);
    }

    /**
     * Constructs this object.
     *
     * @param context   context for working with {@link android.content.ContentResolver
     *                  ContentResolver}
     * @param batchSize the limit of batch size
     */
    public BatchEventTracker(Context context, int batchSize) {
        super(context);
        this.batchSize = batchSize;
        this.pendingEvents = new HashMap<>();
    }

    /**
     * Constructs this object.
     *
     * @param context  context for working with {@link android.content.ContentResolver
     *                 ContentResolver}
     * @param category custom category
     */
    public BatchEventTracker(Context context, String category) {
        super(context);

        this.category = category;
    }

    /**
     * Constructs this object.
     *
     * @param context   context for working with {@link android.content.ContentResolver
     *                  ContentResolver}
     * @param category  custom category
     * @param batchSize limit of batch size
     */
    public BatchEventTracker(Context context, String category, int batchSize) {
        super(context);
        this.category = category;
        this.batchSize = batchSize;
        this.pendingEvents = new HashMap<>();
    }

    /**
     * Accumulates objectData until the size of the {@link
     * #pendingEvents} reaches the batch size limit, and then inserts to {@link android.content
     * .ContentProvider ContentProvider}
     *
     * @param eventName  the name of event
     * @param objectData  object data, can be null
     */
    public void trackBatched(String eventName, HashMap<String, String> objectData) {
        Log.d(TAG, "OS Event: " + eventName);
        // Used only as the enclosing instance for OsPayloadBuilder.
        final EventPayload payload = new EventPayload();

        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }

        // The size check runs only when a list already exists, so every batch holds at least two
        // events. With batchSize 3 the third call flushes; with 0, 1 or 2 the second call does.
        if (batchSize > -1) {
            ArrayList<HashMap<String, String>> arrayData = pendingEvents.get(eventName);
            if (arrayData != null) {
                // A null objectData is stored as a null list entry.
                arrayData.add(objectData);
                if (arrayData.size() >= batchSize) {
                    EventPayload data;

                    EventPayload.OsPayloadBuilder builder = payload.new OsPayloadBuilder(context);
                    // The whole list is attached, also when the event that fills the batch has
                    // null objectData.
                    data = builder.setEventName(eventName).setArrayData(arrayData).build();

                    final ContentValues values = new ContentValues();
                    values.put("OP_payload", data.toString());
                    values.put("OP_payload_timestamp", System.currentTimeMillis());
                    values.put("OP_payload_category", category);

                    insertPayload(values);

                    // insertPayload catches its own exceptions, so this always runs. The next
                    // event with this name starts a fresh list.
                    pendingEvents.remove(eventName);
                }
            } else {
                ArrayList<HashMap<String, String>> newArrayData = new
                        ArrayList<>();
                newArrayData.add(objectData);
                pendingEvents.put(eventName, newArrayData);
            }
        } else {
            Log.e(TAG, "Wrong constructor or wrong limit batch size.");
        }
    }

    /**
     * Events reach the provider only through trackBatched.
     */
    @Override
    public void track(String eventName, Map<String, String> objectData) {
        // Not implemented
    }
}
