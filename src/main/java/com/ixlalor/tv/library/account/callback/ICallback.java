package com.ixlalor.tv.library.account.callback;

/**
 * Outcome of an account call, delivered on the main thread.
 */
public interface ICallback {
    void onSuccess();

    void onFailure();

    void onError(Throwable e);

    void onComplete();
}
