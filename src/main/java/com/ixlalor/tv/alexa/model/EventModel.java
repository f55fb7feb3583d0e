/*
 * Envelope carrying either an incoming directive under "directive" or an outgoing response under
 * "event"; toString and toJson both return its Gson JSON.
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventModel extends AbstractModel implements Serializable {

    @SerializedName("directive")
    private DirectiveModel mDirective;

    /**
     * Whichever of the two fields is null is dropped from the output by Gson's default settings,
     * so setting just one yields a single-key object.
     */
    @SerializedName("event")
    private DirectiveResponseModel mDirectiveResponse;

    public DirectiveModel getDirective() {
        return mDirective;
    }

    public void setDirective(DirectiveModel mDirective) {
        this.mDirective = mDirective;
    }

    public DirectiveResponseModel getDirectiveResponse() {
        return mDirectiveResponse;
    }

    public void setDirectiveResponse(DirectiveResponseModel mDirectiveResponse) {
        this.mDirectiveResponse = mDirectiveResponse;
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
