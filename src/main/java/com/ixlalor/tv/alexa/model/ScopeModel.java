/*
 * Holds a scope as a type string and a token string, serialized with Gson under the keys "type"
 * and "token"; a field left null is omitted from the output.
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ScopeModel extends AbstractModel {

    @SerializedName("type")
    private String mType = null;
    @SerializedName("token")
    private String mToken = null;

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
