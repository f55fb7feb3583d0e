/*
 * Gson-mapped response pairing a status with a single data object; the generic types must be given
 * to Gson, for example by a TypeToken.
 */
package com.ixlalor.tv.library.account.result;

import com.google.gson.annotations.SerializedName;

public final class Result <Status, Data> {

    @SerializedName("Status")
    private Status status;

    /**
     * Capitalised key "Data", unlike ListResult's "data"; if the key is absent this stays null.
     */
    @SerializedName("Data")
    private Data data;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Result: Status = " + status + ", Data = " + data;
    }
}
