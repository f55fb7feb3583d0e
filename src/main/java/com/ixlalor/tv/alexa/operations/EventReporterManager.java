/*
 * Queues add, update and change reports as EventReporter objects in one shared list, and sends
 * them from a background thread started by start(). That thread first checks a saved
 * AddOrUpdateReport.json to decide whether an add or an update report is due. It then polls once a
 * second while ToCloud is connected, sends one eligible report, and removes it on success. After a
 * successful add or update report, that event is saved to the file. DeviceMonitor callbacks
 * enqueue update or power-state reports, and onConnected makes every queued report eligible at
 * once.
 */
package com.ixlalor.tv.alexa.operations;

import android.content.Context;
import android.os.PowerManager;

import com.ixlalor.tv.alexa.account.AccountMonitorInterface;
import com.ixlalor.tv.alexa.common.Config;
import com.ixlalor.tv.alexa.impl.DeviceMonitor;
import com.ixlalor.tv.alexa.impl.ToCloud;
import com.ixlalor.tv.alexa.model.AddOrUpdateEventModel;
import com.ixlalor.tv.alexa.model.ChangeReportModel;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.alexa.operations.eventreporter.EventReporter;
import com.ixlalor.tv.alexa.util.Description;
import com.ixlalor.tv.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * manage report from DeviceMonitor and Eum command
 */
public class EventReporterManager implements DeviceMonitor.Observer, ToCloud.Observer {
    private static final String TAG = EventReporterManager.class.getSimpleName();
    /**
     * These type tags decide handling: add and update reports are always eligible to send, change
     * reports only when their left timeout is 0, and change reports are never saved to the file.
     */
    private final String ADD_REPORT = "AddReport";
    private final String UPDATE_REPORT = "UpdateReport";
    private final String CHANGE_REPORT = "ChangeReport";
    private Context mContext = null;
    private ToCloud mToCloud = null;
    private AccountMonitorInterface mAccount;
    /**
     * The list is shared by caller threads, which add reports, and the uploader thread, which
     * reads and removes them. Every access in this class is wrapped in synchronized (mEvents).
     */
    private List<EventReporter> mEvents = new ArrayList<>();
    /**
     * Non-null only between start() and stop().
     */
    private EventUploader mUploader = null;

    /**
     * Constructor
     *
     * @param context
     * @param toCloud
     * @param accountInterface
     */
    public EventReporterManager(Context context, ToCloud toCloud, AccountMonitorInterface accountInterface) {
        mContext = context;
        mToCloud = toCloud;
        // Registers in the constructor, so onConnected can reset timeouts even before start() is
        // called.
        mToCloud.addObserver(this);
        mAccount = accountInterface;
    }

    public void start() {
        // The null check keeps repeated start() calls from launching a second uploader thread.
        if (mUploader == null) {
            mUploader = new EventUploader();
            new Thread(mUploader).start();
        }
    }

    public void clearData() {
        // This is the same file that checkAddOrUpdateReport reads and saveAddOrUpdateEvent writes.
        // Deleting it makes the next start send an add report instead of an update.
        String filePath = mContext.getFilesDir() + File.separator + "AddOrUpdateReport.json";
        File file = new File(filePath);
        if (file.exists()) file.delete();
    }

    public void stop() {
        // The uploader sees the flag only at its next loop check, so a report already in progress
        // still finishes. Clearing the field lets a later start() create a fresh thread.
        mUploader.mStop = true;
        mUploader = null;
    }

    @Override
    public void onDeviceUpdate(DeviceMonitor.DeviceState state, String value) {
        Logger.d(TAG, "onDeviceUpdate " + state + " value " + value);
        switch (state) {
            case CONNECTIVITY:
                // Only the value "connected" triggers an update report; any other connectivity
                // value is ignored.
                if ("connected".equals(value)) {
                    sendUpdateReport();
                }
                break;
            case DEVICE_NAME:
                sendUpdateReport();
                break;
            case POWER_STATE:
                // Power changes from the device are always reported with the cause
                // PHYSICAL_INTERACTION.
                sendPowerStateEvent("PHYSICAL_INTERACTION");
                break;
        }
    }

    /**
     * send AddOrUpdateEventModel
     */
    public void sendAddReport() {
        Logger.d(TAG, getClass().getSimpleName() + ".sendAddReport called");
        AddOrUpdateEventModel event = Description.getInstance().getAddOrUpdateEventModel(true, mAccount.getAccountModel());
        // The event's correlation token becomes the reporter's message id.
        String messageId = event.getEvent().getHeader().getCorrelationToken();

        // This method only enqueues the report; the uploader thread does the sending. It differs
        // from sendUpdateReport only in the true flag and the ADD_REPORT tag.
        EventReporter reporter = new EventReporter(event, Config.ADDORUPDATE_TOPIC, mToCloud, messageId);
        reporter.setType(ADD_REPORT);
        synchronized (mEvents) {
            mEvents.add(reporter);
        }
    }

    public void sendUpdateReport() {
        Logger.d(TAG, getClass().getSimpleName() + ".sendUpdateReport called");
        AddOrUpdateEventModel event = Description.getInstance().getAddOrUpdateEventModel(false, mAccount.getAccountModel());
        String messageId = event.getEvent().getHeader().getCorrelationToken();

        EventReporter reporter = new EventReporter(event, Config.ADDORUPDATE_TOPIC, mToCloud, messageId);
        reporter.setType(UPDATE_REPORT);
        synchronized (mEvents) {
            mEvents.add(reporter);
        }
    }

    /**
     * send ChangeReportModel
     */

    public void sendPowerStateEvent() {
        sendPowerStateEvent("PHYSICAL_INTERACTION");
    }

    public void sendPowerStateEvent(String causeType) {
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // The power state sent is whether the screen is interactive at the moment of this call.
        boolean isScreenOn = powerManager.isInteractive();
        ChangeReportModel event = Description.getInstance().getPowerStateEvent(isScreenOn, causeType, mAccount.getAccountModel());
        String messageId = event.getEvent().getHeader().getCorrelationToken();
        EventReporter reporter = new EventReporter(event, Config.CHANGEREPORT_TOPIC, mToCloud, messageId);
        reporter.setType(CHANGE_REPORT);
        synchronized (mEvents) {
            mEvents.add(reporter);
        }
    }

    public void sendConnectivityEvent() {

        // Connectivity is reported with the fixed arguments true and false, not with a measured
        // state.
        ChangeReportModel event = Description.getInstance().getConnectivityStateEvent(true, false, mAccount.getAccountModel());
        String messageId = event.getEvent().getHeader().getCorrelationToken();

        EventReporter reporter = new EventReporter(event, Config.CHANGEREPORT_TOPIC, mToCloud, messageId);
        reporter.setType(CHANGE_REPORT);
        synchronized (mEvents) {
            mEvents.add(reporter);
        }
    }

    public void sendSeekCompleteEvent(long positionInMilliseconds) {
        Logger.d(TAG, getClass().getSimpleName() + ".sendSeekCompleteEvent called ");
        ChangeReportModel event = Description.getInstance().getSeekCompleteEvent(positionInMilliseconds, mAccount.getAccountModel());
        String messageId = event.getEvent().getHeader().getCorrelationToken();

        EventReporter reporter = new EventReporter(event, Config.CHANGEREPORT_TOPIC, mToCloud, messageId);
        reporter.setType(CHANGE_REPORT);
        synchronized (mEvents) {
            mEvents.add(reporter);
        }
    }

    public void sendPlaybackStateEvent(String type, long positionInMilliseconds) {
        Logger.d(TAG, getClass().getSimpleName() + ".sendPlaybackStateEvent called");
        ChangeReportModel event = Description.getInstance().getPlaybackStateEvent(type, positionInMilliseconds, mAccount.getAccountModel());
        String messageId = event.getEvent().getHeader().getCorrelationToken();

        EventReporter reporter = new EventReporter(event, Config.CHANGEREPORT_TOPIC, mToCloud, messageId);
        reporter.setType(CHANGE_REPORT);
        synchronized (mEvents) {
            mEvents.add(reporter);
        }
    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onConnected() {
        synchronized (mEvents) {
            // Setting every timeout to 0 makes each queued change report eligible on the
            // uploader's next pass.
            if (mEvents.size() > 0) {
                for (EventReporter reporter : mEvents) {
                    reporter.setNextTimeout(0);
                }
            }
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onDirectiveArrived(EventModel event, ToCloud.TopicContext context) {

    }

    private class EventUploader implements Runnable {
        volatile boolean mStop = false;

        @Override
        public void run() {
            // Runs once on the uploader thread, before any polling, so the startup add or update
            // report is queued first.
            checkAddOrUpdateReport();
            while (!mStop) {
                // Reports go out only while the link is both connected and not marked lost.
                // Otherwise the queue just grows.
                if (mToCloud.isConnected() && !mToCloud.isConnectionLost()) {
                    report();
                }
                try {
                    // The one-second sleep caps sending at about one report per second.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Picks the first eligible reporter in insertion order and sends it outside the lock, so
         * callers adding reports are not blocked by the network. On failure the next timeout is
         * lowered by one, for example from 3 to 2, and the reporter stays queued.
         */
        public void report() {
            EventReporter reporter = null;
            synchronized (mEvents) {
                if (mEvents.size() > 0) {
                    for (EventReporter r : mEvents) {
                        if (r.getType().equals(ADD_REPORT) || r.getType().equals(UPDATE_REPORT) || r.getLeftTimeout() == 0) {
                            reporter = r;
                            break;
                        }
                    }
                }
            }
            if (reporter != null) {
                if (reporter.report()) {
                    // The event is saved before it is removed. saveAddOrUpdateEvent itself skips
                    // change reports.
                    saveAddOrUpdateEvent(reporter);
                    synchronized (mEvents) {
                        mEvents.remove(reporter);
                    }
                } else {
                    reporter.setNextTimeout(reporter.getNextTimeout() - 1);
                }
            }
        }
    }

    /**
     * With no saved file, an add report is queued. If the file exists but cannot be loaded, or
     * reading its software version throws, the event becomes null and an update report is queued.
     * If the stored version differs from Config.getSoftwareVersionName(), an update report is
     * queued as well.
     */
    private void checkAddOrUpdateReport() {
        File path = mContext.getFilesDir();
        Logger.d(TAG, "checkAddOrUpdateReport " + path.getAbsolutePath());
        String filePath = path.getAbsolutePath() + File.separator + "AddOrUpdateReport.json";
        File file = new File(filePath);
        if (!file.exists()) {
            sendAddReport();
        } else {
            AddOrUpdateEventModel event = AddOrUpdateEventModel.load(file.getAbsolutePath());
            if (event != null) {
                try {
                    String version = event.getEvent().getPayload().getEndpointModel().getSoftwareversion();
                    if (!version.equals(Config.getSoftwareVersionName())) {
                        sendUpdateReport();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    event = null;
                }
            }

            if (event == null) {
                sendUpdateReport();
            }
        }
    }

    private void saveAddOrUpdateEvent(EventReporter reporter) {
        if (CHANGE_REPORT.equals(reporter.getType())) {
            return;
        }

        String filePath = mContext.getFilesDir() + File.separator + "AddOrUpdateReport.json";
        String json = reporter.getEvent().toJson();
        File file = new File(filePath);
        // Deleting first means the file holds only the most recent successful add or update event.
        if (file.exists()) file.delete();

        try (FileOutputStream out = new FileOutputStream(file)) {
            // getBytes uses the platform default charset.
            out.write(json.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
