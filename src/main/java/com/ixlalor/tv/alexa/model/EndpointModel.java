/*
 * Describes one device endpoint: identity, owner scope, display name, category, version strings,
 * supported capabilities and MAC addresses. Gson maps each field to the JSON key in its
 * annotation, so Java names and wire names differ in places, and toJson writes only the fields
 * that are not null.
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.addorupdate.CapabilityModel;

import java.util.List;

public class EndpointModel extends AbstractModel {

    @SerializedName("platform")
    private String mPlatform;
    /**
     * The serial number is what goes out as the endpoint identifier; getSN and setSN read and
     * write this "endpointId" key.
     */
    @SerializedName("endpointId")
    private String mSn = null;
    @SerializedName("scope")
    private ScopeModel mScope = null;
    @SerializedName("friendlyName")
    private String mFriendlyName = null;
    @SerializedName("category")
    private String mCategory = null;
    /**
     * The keys "firmwareversion" and "softwareversion" are all lowercase on the wire, unlike the
     * camel-case "friendlyName" and "endpointId", so matching JSON must use exactly these
     * spellings.
     */
    @SerializedName("firmwareversion")
    private String mFirmwareversion = null;
    @SerializedName("model")
    private String mModel = null;
    @SerializedName("softwareversion")
    private String mSoftwareversion = null;
    /**
     * The getter and setter hand out and store the list itself, so a caller that changes the list
     * after setCapabilites changes what toJson later writes.
     */
    @SerializedName("capabilities")
    private List<CapabilityModel> mCapabilites = null;
    @SerializedName("macAddresses")
    private List<String> mMACAdresses = null;

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public List<String> getMACAdresses() {
        return mMACAdresses;
    }

    public void setMACAdresses(List<String> mACAdresses) {
        this.mMACAdresses = mACAdresses;
    }

    public List<CapabilityModel> getCapabilites() {
        return mCapabilites;
    }

    public void setCapabilites(List<CapabilityModel> capabilites) {
        this.mCapabilites = capabilites;
    }

    public String getSoftwareversion() {
        return mSoftwareversion;
    }

    public void setSoftwareversion(String softwareversion) {
        this.mSoftwareversion = softwareversion;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getFirmwareversion() {
        return mFirmwareversion;
    }

    public void setFirmwareversion(String firmwareversion) {
        this.mFirmwareversion = firmwareversion;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public void setFriendlyName(String friendlyName) {
        this.mFriendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getSN() {
        return mSn;
    }

    public void setSN(String sn) {
        this.mSn = sn;
    }

    public ScopeModel getScope() {
        return mScope;
    }

    public void setScope(ScopeModel scope) {
        this.mScope = scope;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
