/*
 * Holds a speaker directive payload as Gson maps it from the JSON keys volume, volumeDefault and
 * mute, and writes it back to JSON under the same keys.
 */
package com.ixlalor.tv.alexa.operations.speaker;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;

import java.io.Serializable;

public class VolumeModel extends AbstractModel implements Serializable {
    /**
     * Stays -1 when the key is absent, because Gson builds the object through its no-args
     * constructor, so field initializers survive missing keys; mute likewise stays false.
     */
    @SerializedName("volume")
    private int mVolume = -1;
    @SerializedName("volumeDefault")
    private boolean mVolumeDefault = false;
    @SerializedName("mute")
    private boolean mMute = false;

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        this.mVolume = volume;
    }

    public boolean getVolumeDefault() {
        return mVolumeDefault;
    }

    public void setVolumeDefault(boolean volumeDefault) {
        this.mVolumeDefault = volumeDefault;
    }

    public boolean getMute() {
        return mMute;
    }

    public void setMute(boolean mute) {
        this.mMute = mute;
    }

    @Override
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
