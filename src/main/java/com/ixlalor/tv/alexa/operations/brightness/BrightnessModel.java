/*
 * Holds the brightness directive payload: Gson maps the JSON keys brightness and brightnessDelta
 * onto two int fields, and toString prints the object back as JSON.
 */
package com.ixlalor.tv.alexa.operations.brightness;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;

import java.io.Serializable;

public class BrightnessModel extends AbstractModel implements Serializable {

    /**
     * Both fields default to -1, and that value stays when the incoming JSON lacks the key.
     */
    @SerializedName("brightnessDelta")
    private int mBrightnessDelta = -1;
    @SerializedName("brightness")
    private int mBrightness = -1;

    public int getBrightnessDelta() {
        return mBrightnessDelta;
    }

    public void setBrightnessDelta(int brightnessDelta) {
        this.mBrightnessDelta = brightnessDelta;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public void setBrightness(int brightness) {
        this.mBrightness = brightness;
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }


}
