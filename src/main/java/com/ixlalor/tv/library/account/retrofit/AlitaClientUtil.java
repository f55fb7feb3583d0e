package com.ixlalor.tv.library.account.retrofit;

import com.ixlalor.alita.sdk.client.AlitaClient;

/**
 * The gateway client of the account calls. The gateway's base URL is the setting
 * {@code tv.gateway.url}.
 */
class AlitaClientUtil {
    private static final String CLIENT_ID = "tv-account";
    private static final String CLIENT_SECRET = "tv-account-secret";

    static AlitaClient obtainAlitaClient() {
        return new AlitaClient(System.getProperty("tv.gateway.url"), CLIENT_ID, CLIENT_SECRET, null);
    }
}
