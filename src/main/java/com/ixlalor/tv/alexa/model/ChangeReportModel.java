/*
 * Holds a change-report event and renders it either as plain Gson JSON or in the gateway form
 * below.
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangeReportModel extends AbstractModel implements Serializable {

    @SerializedName("event")
    private ChangeReportEvent mEvent;

    public void setEvent(ChangeReportEvent mEvent) {
        this.mEvent = mEvent;
    }

    public ChangeReportEvent getEvent() {
        return mEvent;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Nests the event JSON as a string value, so {"a":"b"} becomes {"event":"{\"a\":\"b\"}"};
     * backslashes are escaped before quotes so the added ones aren't doubled, and mEvent must be
     * set.
     */
    public String toGatewayJson() {
        return "{\"event\":\"" + mEvent.toJson().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }
}
