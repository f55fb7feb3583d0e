/*
 * Callback that delivers member TV info through onResult, in addition to ICallback's methods.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.MemberTvInfoModel;

public interface IGetRccInfoCallBack extends ICallback {
    void onResult(MemberTvInfoModel data);
}
