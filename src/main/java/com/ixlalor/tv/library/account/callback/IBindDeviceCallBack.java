/*
 * Callback type for device binding that adds no methods of its own to ICallback.
 */
package com.ixlalor.tv.library.account.callback;

public interface IBindDeviceCallBack extends ICallback {

}
