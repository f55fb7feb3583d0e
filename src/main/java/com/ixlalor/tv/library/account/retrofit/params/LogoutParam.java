package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.Paramable;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a user token out. The gateway's logout takes the token only, so a user id given is not
 * sent.
 */
public class LogoutParam implements Paramable {
    private String token;

    public LogoutParam(String token) {
        this.token = token;
    }

    public LogoutParam(String token, String userId) {
        this(token);
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        return params;
    }
}
