package com.ixlalor.tv.library.account.constants;

/**
 * Where the account service is and the gateway methods it answers. The host is a setting: the
 * system property {@code tv.gateway.url}, the gateway's base URL ending with "/".
 */
public class WebConstants {
    public static class Host {
        public static final String OS = System.getProperty("tv.gateway.url");
        public static final String AuthHost = System.getProperty("tv.gateway.url");
    }

    public static class Path {
        public static class GatewayMethod {
            public static final String REGISTER_CODE = "account.tv.register.code.get";
            public static final String REGISTER = "account.tv.register";
            public static final String LOGIN = "account.tv.login";
        }
    }
}
