// Stand-in for the maker's gateway client library (not served): see stubs/alita/README.md.
package com.ixlalor.alita.sdk.request;

import com.ixlalor.alita.sdk.enums.GrantType;

/** An OAuth token request: client credentials, or an authorization code to exchange. */
public class TokenRequest {
    private GrantType grantType;
    private String code;
    private String scope;

    public GrantType getGrantType() {
        return grantType;
    }

    public void setGrantType(GrantType grantType) {
        this.grantType = grantType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
