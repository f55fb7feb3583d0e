/*
 * Holds a device's category string and writes it to JSON under the key "category" through a
 * default Gson. If the category was never set, that key is left out of the output.
 */
package com.ixlalor.tv.alexa.model.smarthomeconfig;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;

import java.io.Serializable;

/**
 * the class of describe detail information of the device.
 */
public class DeviceInfoModel extends AbstractModel implements Serializable {

    @SerializedName("category")
    private String mCategory = null;

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    @Override
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
