// Stand-in for the maker's gateway client library (not served): see stubs/alita/README.md.
package com.ixlalor.alita.sdk.request;

import com.ixlalor.alita.sdk.enums.ClientType;
import com.ixlalor.alita.sdk.enums.ResponseType;

/** Asks for an authorization code on behalf of a signed-in user. */
public class SdkAuthorizeRequest {
    private ResponseType responseType;
    private String userToken;
    private ClientType clientType;

    public ResponseType getResponseType() {
        return responseType;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public void setClientType(ClientType clientType) {
        this.clientType = clientType;
    }
}
