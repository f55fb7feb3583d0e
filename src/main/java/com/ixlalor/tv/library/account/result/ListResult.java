/*
 * Gson-mapped response holding a status and a list of items, whose types are set by the two
 * generic parameters.
 */
package com.ixlalor.tv.library.account.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class ListResult<Status, Data> {

    @SerializedName("Status")
    private Status status;

    /**
     * Uses the lowercase key "data", unlike Result's "Data"; if the key is absent this stays null.
     */
    @SerializedName("data")
    private ArrayList<Data> data;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Result: Status = " + status + ", Data = " + data;
    }
}
