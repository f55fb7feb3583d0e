package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.Paramable;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the user a token belongs to. The gateway takes the token only, so the package name
 * given is not sent.
 */
public class QueryUserByTokenParam implements Paramable {
    private String token;

    public QueryUserByTokenParam(String token, String packageName) {
        this.token = token;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        return params;
    }
}
