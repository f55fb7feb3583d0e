/*
 * The logout answer, declaring no data of its own beyond CommonResponse.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.response;

import com.ixlalor.alita.sdk.response.CommonResponse;

public class LogoutResponse extends CommonResponse {
}
