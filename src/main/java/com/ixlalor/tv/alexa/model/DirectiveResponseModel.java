/*
 * Response message built from a header, an optional raw context, the target endpoint and a typed
 * payload, serialized with Gson into one JSON object keyed by header, context, endpoint and
 * payload.
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class DirectiveResponseModel extends AbstractModel {

    @SerializedName("header")
    private Header mHeader = null;
    @SerializedName("context")
    private JsonObject mContext = null;
    @SerializedName("endpoint")
    private EndpointModel mEndpoint = null;
    @SerializedName("payload")
    private PayloadModel mPayload = null;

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

    public EndpointModel getEndpoint() {
        return mEndpoint;
    }

    public void setEndpoint(EndpointModel mEndpoint) {
        this.mEndpoint = mEndpoint;
    }

    public PayloadModel getPayload() {
        return mPayload;
    }

    public void setPayload(PayloadModel payloadModel) {
        this.mPayload = payloadModel;
    }

    /**
     * Fields left null are dropped from the output under Gson's default settings, so a response
     * carries only the parts a caller has set.
     */
    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
