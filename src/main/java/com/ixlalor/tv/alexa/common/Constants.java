package com.ixlalor.tv.alexa.common;

import java.util.Collections;
import java.util.Map;

/**
 * Fixed values of the smart-home client. Each Mqtt array holds one entry per develop level
 * ({@link com.ixlalor.tv.alexa.common.Config#getDevelopLevel()}). The broker and the gateway are
 * settings: the system properties {@code tv.mqtt.broker} (a Paho URI such as tcp://host:port) and
 * {@code tv.gateway.url} (the gateway's base URL).
 */
public class Constants {
    public static class Mqtt {
        public static final String[] BROKER = { System.getProperty("tv.mqtt.broker") };
        public static final String[] ONEPLUS_GATEWAY = { System.getProperty("tv.gateway.url") };
        public static final String[] CLIENT_ID = { "tv-alexa" };
        public static final String[] CLIENT_SECRET = { "tv-alexa-secret" };
        public static final String[] METHOD = { "smarthome.mqtt.signup" };
        public static final String[] REQ_VERSION = { "1.0" };
    }

    public static class Config {
        /** Build.DEVICE to the platform name the AddReport carries; none is known. */
        public static final Map<String, String> NAMED_PLAFORM = Collections.emptyMap();
    }
}
