/*
 * Sends one event to the cloud on a topic, and can run as a Runnable. report serializes the event
 * to JSON and writes it through ToCloud only while the connection is up. A failure doubles the
 * stored timeout and a success sets it to -1. setNextTimeout stamps the current uptime so that
 * getLeftTimeout can count down from it, clamped at 0.
 */
package com.ixlalor.tv.alexa.operations.eventreporter;

import android.os.SystemClock;

import com.ixlalor.tv.alexa.impl.ToCloud;
import com.ixlalor.tv.alexa.model.AbstractModel;
import com.ixlalor.tv.common.Logger;

public class EventReporter implements Runnable {
    private static final String TAG = "EventReporter";
    private AbstractModel mReportEvent = null;
    private String mTopic = null;
    private ToCloud mToCloud = null;
    private String mMsgToken = null;
    /**
     * Starts at 0, and doubling leaves 0 unchanged, so backoff grows only after setNextTimeout
     * gives it a positive value.
     */
    private long mTimeout = 0;
    // 上次设置下次timeout的时间
    private long mTimestamp = SystemClock.uptimeMillis();
    private String mType = null;

    public EventReporter(AbstractModel event, String topic, ToCloud toCloud, String msgToken) {
        mReportEvent = event;
        mTopic = topic;
        mToCloud = toCloud;
        mMsgToken = msgToken;
    }

    /**
     * Returns false without sending when ToCloud reports no connection. Otherwise it returns
     * sendMsg's result for the topic and message, with a third argument of 0.
     */
    public boolean write(String topic, String sendMsg, String token, long timeout) {
        boolean res = true;
        if (!mToCloud.isConnected()) {
            res = false;
        } else {
            res = mToCloud.sendMsg(topic, sendMsg, 0);
        }

        return res;
    }

    @Override
    public void run() {

        report();
    }

    public boolean report() {
        Logger.d(TAG, " report to " + mTopic + " message " + mMsgToken);
        boolean res = true;
        res = write(mTopic, mReportEvent.toJson(), mMsgToken, mTimeout);
        if (!res) {
            // Example: a timeout of 500 becomes 1000 after one failure and 2000 after the next.
            mTimeout = mTimeout * 2;
        } else {
            // set timeout when write finish
            mTimeout = -1;
        }

        return res;
    }

    public String getMsgToken() {
        return mMsgToken;
    }

    public void setMsgToken(String MsgToken) {
        mMsgToken = MsgToken;
    }

    public void setTopic(String topic) {
        mTopic = topic;
    }

    public String getTopic() {
        return mTopic;
    }

    public AbstractModel getEvent() {
        return mReportEvent;
    }

    public void setEvent(AbstractModel event) {
        mReportEvent = event;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getType() {
        return this.mType;
    }

    public long getNextTimeout() {
        return mTimeout;
    }

    public void setNextTimeout(long timeout) {
        this.mTimeout = timeout;
        this.mTimestamp = SystemClock.uptimeMillis();
    }

    public long getLeftTimeout() {
        // Example: a timeout of 1000 set 300 ms ago leaves 700. After 1200 ms, or with the -1 set
        // on success, the result is 0.
        long timeout = mTimeout - (SystemClock.uptimeMillis() - mTimestamp);
        if (timeout <= 0) {
            return 0;
        }
        return timeout;
    }
}
