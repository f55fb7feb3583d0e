package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.Paramable;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the account the last register code was sent to. The gateway's register takes the code
 * and the password (with the register code's ticket), so the type is not sent.
 */
public class RegisterParam implements Paramable {
    private String code;
    private String password;

    public RegisterParam(String code, String password, int type) {
        this.code = code;
        this.password = password;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("password", password);
        return params;
    }

    public enum RegisterType {
        Email(1);

        private final int value;

        RegisterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
