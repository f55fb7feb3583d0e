/*
 * Pairs device information with the device's capability set and serializes both with Gson under
 * "deviceInfo" and "capabilities".
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.smarthomeconfig.DeviceCapabilities;
import com.ixlalor.tv.alexa.model.smarthomeconfig.DeviceInfoModel;

public class SmartHomeConfig extends AbstractModel {

    @SerializedName("deviceInfo")
    private DeviceInfoModel mDeviceInfoModel = null;
    @SerializedName("capabilities")
    private DeviceCapabilities mCapabilities = null;

    public void setDeviceInfo(DeviceInfoModel deviceInfoModel) {
        this.mDeviceInfoModel = deviceInfoModel;
    }

    public DeviceInfoModel getDeviceInfo() {
        return mDeviceInfoModel;
    }

    public DeviceCapabilities getCapabilities() {
        return mCapabilities;
    }

    public void setCapabilities(DeviceCapabilities capabilities) {
        this.mCapabilities = capabilities;
    }

    /**
     * Either part that was never set is left out of the JSON by Gson's default null handling, so a
     * config with only deviceInfo yields a single-key object.
     */
    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
