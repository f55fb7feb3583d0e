/*
 * Message header shared by directives and responses: identifying namespace and name, payload
 * version, correlation token and an instance string, each mapped to its JSON key and written out
 * by toJson with Gson.
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class Header extends AbstractModel implements Serializable {

    /**
     * Each new Header gets a fresh random UUID string as its message id, so callers need not set
     * one; when Gson fills a Header from JSON containing messageId, that value replaces the
     * generated one.
     */
    @SerializedName("messageId")
    private String mMessageId = UUID.randomUUID().toString();
    @SerializedName("namespace")
    private String mNamespace;
    @SerializedName("name")
    private String mName;
    @SerializedName("payloadVersion")
    private String mPayloadVersion;
    @SerializedName("correlationToken")
    private String mCorrelationToken;
    /**
     * The Java name says InstanceId but the JSON key is just "instance", so incoming headers must
     * use that key to fill it.
     */
    @SerializedName("instance")
    private String mInstanceId;

    public String getInstanceId() {
        return mInstanceId;
    }

    public void setInstanceId(String instanceId) {
        this.mInstanceId = instanceId;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String mMessageId) {
        this.mMessageId = mMessageId;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public void setNamespace(String mNamespace) {
        this.mNamespace = mNamespace;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getPayloadVersion() {
        return mPayloadVersion;
    }

    public void setPayloadVersion(String version) {
        this.mPayloadVersion = version;
    }

    public String getCorrelationToken() {
        return mCorrelationToken;
    }

    public void setCorrelationToken(String mCorrelationToken) {
        this.mCorrelationToken = mCorrelationToken;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
