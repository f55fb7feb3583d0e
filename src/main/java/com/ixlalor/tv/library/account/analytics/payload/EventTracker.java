package com.ixlalor.tv.library.account.analytics.payload;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Map;

/**
 * A base class for event tracker.
 *
 */
public abstract class EventTracker {

    /**
     * Screen on event.
     */
    public static final String EVENT_SCREEN_ON = "screen_on";

    /**
     * Screen off event.
     */
    public static final String EVENT_SCREEN_OFF = "screen_off";

    /**
     * Screen unlock event.
     */
    public static final String EVENT_UNLOCK = "unlock";

    /**
     * App/OS start event.
     */
    public static final String EVENT_START = "start";

    /**
     * App/OS stop event.
     */
    public static final String EVENT_STOP = "stop";

    /**
     * App/OS ANR event.
     */
    public static final String EVENT_ANR = "anr";

    /**
     * App/OS crashlog event.
     */
    public static final String EVENT_CRASH = "crash";

    /**
     * Device reboot event.
     */
    public static final String EVENT_REBOOT = "reboot";

    /**
     * App/OS message log event.
     */
    public static final String EVENT_MESSAGE = "message";

    private static final String TAG = EventTracker.class.getSimpleName();

    /**
     * PayloadProvider Uri.
     */
    @SuppressWarnings("WeakerAccess")
    public static final Uri PAYLOAD_URI = Uri.parse("content://net.oneplus.odm.provider.PayloadProvider/OP_payload_upload_table");

    /**
     * Context for working with {@link android.content.ContentResolver ContentResolver}.
     */
    Context context;

    /**
     * Stays null if the constructor's catch ran; insertPayload then only logs and inserts nothing.
     */
    private InsertQueryHandler queryHandler;

    /**
     * Constructs this object.
     * @param context context for working with {@link android.content.ContentResolver
     *                ContentResolver}
     */
    public EventTracker(Context context) {
        this.context = context;

        try {
            // AsyncQueryHandler binds to the calling thread's Looper. On a thread without one it
            // throws a RuntimeException, which is only logged here.
            queryHandler = new InsertQueryHandler(context.getContentResolver());
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Inserts payload to {@link android.content.ContentProvider ContentProvider} which will
     * later upload.
     *
     * @param values value set to insert.
     */
    @SuppressWarnings("WeakerAccess")
    protected void insertPayload(ContentValues values) {
        try {
            // Token 0 and a null cookie are used for every insert, so completions cannot be told
            // apart. The insert itself runs on a worker thread, so provider errors surface in
            // WorkerMessageHandler, not in these catch blocks.
            queryHandler.startInsert(0, null, PAYLOAD_URI, values);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Content URI is invalid: " + PAYLOAD_URI + "(is OPDeviceManager not installed)");
        } catch (NullPointerException e) {
            Log.e(TAG, "mTrackerAsyncQueryHandler is null");
        } catch (Exception e){
            Log.e(TAG,"Exception e "+e);
        }
    }

    /**
     * Track event from clients, OS, etc.
     * @param eventName  the name of event
     * @param objectData  object data, can be null
     */
    public abstract void track(String eventName, Map<String, String> objectData);

    class InsertQueryHandler extends AsyncQueryHandler {

        /**
         * Worker-side handler that wraps the provider call so its exceptions are logged.
         */
        protected class WorkerMessageHandler extends AsyncQueryHandler.WorkerHandler {

            public WorkerMessageHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                AsyncQueryHandler.WorkerArgs args = (AsyncQueryHandler.WorkerArgs) msg.obj;
                args.handler.obtainMessage(msg.what);

                try {
                    // Performs the provider operation on the worker thread. Any RuntimeException
                    // is logged instead of propagating out of the worker's message loop, and no
                    // completion callback follows.
                    super.handleMessage(msg);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, e.getMessage());
                } catch (RuntimeException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        @Override
        protected Handler createHandler(Looper looper) {
            // The AsyncQueryHandler constructor calls this, so the worker uses the wrapping
            // handler from the first insert on.
            return new WorkerMessageHandler(looper);
        }

        /**
         * Constructs this object.
         * @param cr {@link android.content.ContentResolver ContentResolver}
         */
        public InsertQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            // Runs on the Looper thread that created this handler, and only after the worker
            // finished without throwing.
            super.onInsertComplete(token, cookie, uri);
            Log.d(TAG, "Event success");
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
