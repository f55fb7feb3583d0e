package com.ixlalor.tv.library.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * An OAuth answer. It failed when error is set. The setters let fastjson fill it from an SDK
 * response.
 */
public abstract class AbstractAuthResultData {
    private String error;
    @SerializedName("error_description")
    private String errorDescription;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
