// Stand-in for the maker's gateway client library (not served): see stubs/alita/README.md.
package com.ixlalor.alita.sdk.response;

/** An authorization code, or its error. */
public class SdkAuthorizeResponse {
    private String code;
    private String error;
    private String error_description;

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }
}
