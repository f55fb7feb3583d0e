package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.Paramable;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a new password with the code sent by e-mail and the ticket that came with it.
 */
public class ResetPwdParam implements Paramable {
    private String code;
    private String password;
    private String ticket;

    public ResetPwdParam(String code, String password, String ticket) {
        this.code = code;
        this.password = password;
        this.ticket = ticket;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("password", password);
        params.put("ticket", ticket);
        return params;
    }
}
