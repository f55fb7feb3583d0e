/*
 * Keeps the server's error code and description apart for callers.
 */
package com.ixlalor.tv.library.account.retrofit.exception;

/**
 * An error the server answered with, as its code and description.
 */
public class ApiException extends Exception {
    private final String errorCode;
    private final String errorDescription;

    public ApiException(String errorCode, String errorDescription) {
        // The message joins the two with a colon, so ("E1", "expired") reads "E1: expired".
        super(errorCode + ": " + errorDescription);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
