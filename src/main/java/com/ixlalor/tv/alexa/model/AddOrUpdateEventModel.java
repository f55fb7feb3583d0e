/*
 * Wraps an add-or-update payload under a single "event" key and converts it to and from JSON with
 * Gson. toJson and toString both produce the same serialized text, and load builds an instance by
 * reading a JSON file from disk.
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.addorupdate.AddOrUpdate;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

public class AddOrUpdateEventModel extends AbstractModel implements Serializable {

    @SerializedName("event")
    private AddOrUpdate mAddOrUpdate = null;

    public AddOrUpdate getEvent() {
        return mAddOrUpdate;
    }

    public void setEvent(AddOrUpdate mAddOrUpdate) {
        this.mAddOrUpdate = mAddOrUpdate;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Returns null rather than throwing when the file is missing or its content can't be parsed,
     * because every exception is caught and printed; the stream is closed in finally either way.
     */
    public static AddOrUpdateEventModel load(String path) {
        Gson gson = new Gson();
        FileInputStream fileInputStream = null;
        AddOrUpdateEventModel event = null;
        try {
            fileInputStream = new FileInputStream(path);
            event = gson.fromJson(new InputStreamReader(fileInputStream), AddOrUpdateEventModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return event;
    }
}
