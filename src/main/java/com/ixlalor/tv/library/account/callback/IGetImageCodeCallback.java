/*
 * Receives a picture's raw bytes; LoginActivity decodes them into a bitmap.
 */
package com.ixlalor.tv.library.account.callback;

public interface IGetImageCodeCallback extends ICallback {
    void onImageGot(byte[] image);
}
