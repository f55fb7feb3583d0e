// Stand-in for the maker's gateway client library (not served): see stubs/alita/README.md.
package com.ixlalor.alita.sdk.response;

/** A gateway answer: {"ret":"1"|..., "errCode", "errMsg", "data"}; body is the answer's whole text. */
public class CommonResponse {
    private String ret;
    private String errCode;
    private String errMsg;
    private transient String body;

    public boolean isSuccess() {
        return "1".equals(ret);
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
