/*
 * The gateway answer for the membership card call, with the card's payload in data as a
 * MemberTvInfoModel.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.tv.library.account.model.MemberTvInfoModel;

public class GetRccInfoResponse extends CommonResponse {
    private MemberTvInfoModel data;

    public MemberTvInfoModel getData() {
        return data;
    }
}
