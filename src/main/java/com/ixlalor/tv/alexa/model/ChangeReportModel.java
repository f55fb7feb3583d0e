package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangeReportModel extends AbstractModel implements Serializable {

    @SerializedName("event")
    private EventModel1 mEvent;

    public void setEvent(EventModel1 mEvent) {
        this.mEvent = mEvent;
    }

    public EventModel1 getEvent() {
        return mEvent;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Embeds the event as a quoted string, not a nested object. For example, {"a":1} becomes
     * {"event":"{\"a\":1}"}. The event must not be null.
     */
    public String toGatewayJson() {
        return "{\"event\":\"" + mEvent.toJson().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }
}
