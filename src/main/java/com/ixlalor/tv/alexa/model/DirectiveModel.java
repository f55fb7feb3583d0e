/*
 * Parsed form of an incoming directive: a typed header plus context and payload kept as raw Gson
 * JsonObject trees, so payloads of any shape can be read without a dedicated class. toJson writes
 * the same structure back out with Gson.
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DirectiveModel implements Serializable {

    @SerializedName("header")
    private Header mHeader = null;
    @SerializedName("context")
    private JsonObject mContext = null;
    @SerializedName("payload")
    private JsonObject mPayload = null;

    public Header getHeader() {
        return mHeader;
    }

    public void setHeader(Header header) {
        this.mHeader = header;
    }

    public JsonObject getContext() {
        return mContext;
    }

    public void setContext(JsonObject context) {
        this.mContext = context;
    }

    public JsonObject getPayload() {
        return mPayload;
    }

    public void setPayload(JsonObject mPayload) {
        this.mPayload = mPayload;
    }

    /**
     * Gson leaves out any of the three fields that is null, so a directive without context
     * produces no "context" key.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
