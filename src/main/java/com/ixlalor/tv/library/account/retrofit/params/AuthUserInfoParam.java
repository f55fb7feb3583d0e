/*
 * Holds the six values of a user-info request and turns them into request parameters. Each toParam
 * call builds a new HashMap with snake_case keys for the client credentials, access token, open id
 * and scope. Null fields are put as null values rather than left out.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.Paramable;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the user center for the user an OAuth access token was issued to.
 */
public class AuthUserInfoParam implements Paramable {
    private String clientId;
    private String clientSecret;
    private String accessToken;
    private String openId;
    private String scope;
    private String version;

    public AuthUserInfoParam(String clientId, String clientSecret, String accessToken, String openId, String scope, String version) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.accessToken = accessToken;
        this.openId = openId;
        this.scope = scope;
        this.version = version;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("access_token", accessToken);
        params.put("open_id", openId);
        params.put("scope", scope);
        // The version is the only value whose key is not a literal; it uses the KEY_VERSION
        // constant this class inherits from Paramable.
        params.put(KEY_VERSION, version);
        return params;
    }
}
