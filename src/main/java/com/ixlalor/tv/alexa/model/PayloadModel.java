/*
 * One payload type covers several message shapes: reported properties, a change record, an error
 * type with message, a scope and an endpoint. Callers fill only the fields a given message needs;
 * Gson's default settings drop the null ones, so toJson emits just those keys.
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.payload.ChangeModel;
import com.ixlalor.tv.alexa.model.payload.PropertyModel;

import java.io.Serializable;
import java.util.List;

public class PayloadModel extends AbstractModel implements Serializable {

    @SerializedName("properties")
    private List<PropertyModel> mProperties = null;
    @SerializedName("change")
    private ChangeModel mChange = null;
    /**
     * The keys "type" and "message" are reached through getErrorType and getErrorMessage, so an
     * error payload sets these two, leaves the rest null, and serializes to an object with only
     * those keys.
     */
    @SerializedName("type")
    private String mErrorType = null;
    @SerializedName("message")
    private String mErrorMessage = null;
    @SerializedName("scope")
    private ScopeModel mScope = null;
    @SerializedName("endpoint")
    private EndpointModel mEndpoint = null;

    public List<PropertyModel> getProperties() {
        return mProperties;
    }

    public void setProperties(List<PropertyModel> mProperties) {
        this.mProperties = mProperties;
    }

    public ChangeModel getChange() {
        return mChange;
    }

    public void setChange(ChangeModel mChange) {
        this.mChange = mChange;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public void setErrorType(String mErrorType) {
        this.mErrorType = mErrorType;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String mErrorMessage) {
        this.mErrorMessage = mErrorMessage;
    }

    public void setScope(ScopeModel mScope) {
        this.mScope = mScope;
    }

    public ScopeModel getScope() {
        return mScope;
    }

    public void setEndpoint(EndpointModel mEndpoint) {
        this.mEndpoint = mEndpoint;
    }

    /**
     * Named getEndpointModel while the setter is setEndpoint; both work on the same "endpoint"
     * field.
     */
    public EndpointModel getEndpointModel() {
        return mEndpoint;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
