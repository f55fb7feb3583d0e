package com.ixlalor.tv.alexa;

import com.ixlalor.tv.alexa.directive.DirectiveInterface;

/**
 * The Alexa client as the app drives it: start with the account's info, stop, and register one handler
 * class per smart-home namespace.
 */
public interface AlexaInterface {
    void start(InfoGetter getter);

    void stop();

    boolean isRunning();

    AlexaInterface addDirectiveHandler(Class<? extends DirectiveInterface> classType, Object arg);

    /**
     * What the client reads from the signed-in account.
     */
    interface InfoGetter {
        String getAccessToken();

        String getAccessTokenType();

        String getUUID();
    }
}
