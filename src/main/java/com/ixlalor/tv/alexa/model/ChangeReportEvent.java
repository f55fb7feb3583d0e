/*
 * Holds a change-report event in four parts under the JSON keys header, context, endpoint and
 * payload; callers fill them through the setters, and toJson turns them into text with Gson. The
 * context is a raw JsonObject, so whatever properties the caller puts in are written out
 * unchanged, without a model class.
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Same fields and JSON keys as DirectiveResponseModel, but Serializable. ChangeReportModel wraps
 * this type.
 */
public class ChangeReportEvent extends AbstractModel implements Serializable {

    @SerializedName("header")
    private Header mHeader = null;
    /**
     * Any JSON tree fits here, and Gson writes it as nested JSON, not as a quoted string.
     */
    @SerializedName("context")
    private JsonObject mContext = null;
    @SerializedName("endpoint")
    private EndpointModel mEndpoint = null;
    @SerializedName("payload")
    private PayloadModel mPayload = null;

    public Header getHeader() {
        return mHeader;
    }

    public void setHeader(Header mHeader) {
        this.mHeader = mHeader;
    }

    public JsonObject getContext() {
        return mContext;
    }

    public void setContext(JsonObject mContext) {
        this.mContext = mContext;
    }

    public EndpointModel getEndpoint() {
        return mEndpoint;
    }

    public void setEndpoint(EndpointModel mEndpoint) {
        this.mEndpoint = mEndpoint;
    }

    public PayloadModel getPayload() {
        return mPayload;
    }

    public void setPayload(PayloadModel payload) {
        this.mPayload = payload;
    }

    /**
     * Null header, context, endpoint or payload is omitted from the result.
     */
    @Override
    public String toJson() {
        // Gson reads the fields reflectively and uses the SerializedName keys, not the Java field
        // names.
        return new Gson().toJson(this);
    }
}
