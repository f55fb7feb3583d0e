package com.ixlalor.tv.library.account.model;

/**
 * A REST answer: {"ret":"1"|..., "errCode", "errMsg", "data"}. A ret of "1" means success.
 */
public class AbstractResultData<T> {
    private String ret;
    private String errCode;
    private String errMsg;
    private T data;

    public String getRet() {
        return ret;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public T getData() {
        return data;
    }
}
