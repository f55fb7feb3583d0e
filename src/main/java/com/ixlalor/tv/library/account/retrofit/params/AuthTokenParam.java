/*
 * Each toParam call wraps the token in a new map under the key "token", so every request gets its
 * own map, and a null token is sent as a null value.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.Paramable;

import java.util.HashMap;
import java.util.Map;

/**
 * Refreshes a user token.
 */
public class AuthTokenParam implements Paramable {
    private String token;

    public AuthTokenParam(String token) {
        this.token = token;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        return params;
    }
}
