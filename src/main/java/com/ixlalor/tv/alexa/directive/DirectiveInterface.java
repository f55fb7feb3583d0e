/*
 * Holds what every capability handler shares: the context and argument given at construction, plus
 * an error type and reason that handlers or callers set and read through the accessors.
 */
package com.ixlalor.tv.alexa.directive;

import android.content.Context;

/**
 * Base class extended by all the capability handlers.
 */
public abstract class DirectiveInterface {
    private Context mContext;
    protected String mErrorType;
    protected String mErrorReason;
    /**
     * Constructor argument, kept as given for subclasses to use.
     */
    protected Object mArg;

    public DirectiveInterface(Context context, Object object) {
        mContext = context;
        mArg = object;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public void setErrorType(String errorType) {
        mErrorType = errorType;
    }

    public String getErrorReason() {
        return mErrorReason;
    }

    public void setErrorReason(String errorReason) {
        mErrorReason = errorReason;
    }
}
