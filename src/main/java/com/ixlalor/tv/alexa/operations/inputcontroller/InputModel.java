/*
 * Gson binding for a payload shaped like {"input":{"name":...}}, with the nested Input holding the
 * name. setInput creates the Input on first use, and getInput flattens it back to the plain name
 * string.
 */
package com.ixlalor.tv.alexa.operations.inputcontroller;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;

import java.io.Serializable;

public class InputModel extends AbstractModel implements Serializable {
    @SerializedName("input")
    private Input mInput = null;

    public InputModel() {

    }

    public void setInput(String deviceName) {

        if (mInput == null) {
            mInput = new Input();
        }
        mInput.name = deviceName;
    }

    public String getInput() {
        // A payload with no input object reads as an empty string rather than null, but an input
        // object with no name still returns null.
        if (mInput == null) {
            return "";
        } else {
            return mInput.name;
        }
    }

    @Override
    public String toString() {
        // Logging this model prints the same JSON that toJson builds.
        return toJson();
    }

    @Override
    public String toJson() {
        Gson g = new Gson();
        return g.toJson(this);
    }

    public static class Input {
        @SerializedName("name")
        public String name;

        public Input() {
        }
    }
}
