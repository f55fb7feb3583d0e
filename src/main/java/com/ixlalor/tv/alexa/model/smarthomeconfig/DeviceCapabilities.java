/*
 * Holds the envelope version and the list of capabilities that make up one capability message, and
 * turns itself into JSON with Gson. The @SerializedName annotations fix the JSON keys, so a Java
 * field can be renamed without changing the output. Fields start as null, and default Gson leaves
 * null fields out of the output.
 */
package com.ixlalor.tv.alexa.model.smarthomeconfig;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;
import com.ixlalor.tv.alexa.model.addorupdate.CapabilityModel;

import java.io.Serializable;
import java.util.List;

/**
 * a set of capability want to register in system
 */
public class DeviceCapabilities extends AbstractModel implements Serializable {

    @SerializedName("envelopeVersion")
    private String mEnvelopeVersion = null;
    /**
     * The capability list is written under the key "publishMessageBody", not under a key named
     * after the field.
     */
    @SerializedName("publishMessageBody")
    private List<CapabilityModel> mCapabilities = null;

    public List<CapabilityModel> getCapabilities() {
        return mCapabilities;
    }

    public void setCapabilities(List<CapabilityModel> capabilities) {
        this.mCapabilities = capabilities;
    }

    public String getEnvelopeVersion() {
        return mEnvelopeVersion;
    }

    public void setEnvelopeVersion(String envelopeVersion) {
        this.mEnvelopeVersion = envelopeVersion;
    }

    @Override
    public String toJson() {
        // A new default-configured Gson is built on each call, so no serializer state is shared
        // between calls.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
