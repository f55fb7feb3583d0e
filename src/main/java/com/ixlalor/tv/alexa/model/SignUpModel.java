/*
 * Sign-up reply made of a data object plus ret, errCode and errMsg strings, mapped by Gson to the
 * JSON keys in its annotations. toJson and toString give the same JSON text, and load builds an
 * instance from a JSON file on disk.
 */
package com.ixlalor.tv.alexa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.signup.DataModel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

public class SignUpModel extends AbstractModel implements Serializable {

    @SerializedName("data")
    private DataModel mData;
    /**
     * The status fields are strings, so Gson reads a numeric code in the source JSON as its text
     * rather than as a number.
     */
    @SerializedName("ret")
    private String mRet;
    @SerializedName("errCode")
    private String mErrCode;
    @SerializedName("errMsg")
    private String mErrMsg;

    public String getRet() {
        return mRet;
    }

    public void setRet(String ret) {
        this.mRet = ret;
    }

    public String getErrCode() {
        return mErrCode;
    }

    public void setErrCode(String errCode) {
        this.mErrCode = errCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    public void setErrMsg(String errMsg) {
        this.mErrMsg = errMsg;
    }

    public DataModel getData() {
        return mData;
    }

    public void setData(DataModel data) {
        this.mData = data;
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Any failure opening or parsing the file is caught and printed, and the method then returns
     * null; an empty file also yields null, because Gson returns null at end of input.
     */
    public static SignUpModel load(String path) {
        Gson gson = new Gson();
        FileInputStream fileInputStream = null;
        SignUpModel event = null;
        try {
            fileInputStream = new FileInputStream(path);
            event = gson.fromJson(new InputStreamReader(fileInputStream), SignUpModel.class);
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
