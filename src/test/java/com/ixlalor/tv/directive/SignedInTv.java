package com.ixlalor.tv.directive;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlalor.tv.AlexaService;
import com.ixlalor.tv.account.AccountJobsTest;
import com.ixlalor.tv.alexa.common.Config;
import com.ixlalor.tv.alexa.impl.ToCloud;
import com.ixlalor.tv.stubs.tv.SmarthomeService;
import com.ixlalor.tv.testing.TestHosts;

import org.robolectric.Robolectric;

import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The TV of the directive tests: the TV stand-in installed, the user signed in, AlexaService started as the
 * program starts it (it registers the nine handlers, binds the TV's SmarthomeService and connects Alexa), and
 * the cloud's side (a Paho client) following every event the TV publishes.
 */
final class SignedInTv implements AutoCloseable {
    final Application app;
    final SmarthomeService tv;
    final TestHosts.Cloud cloud;
    final AlexaService service;
    final String sn;

    SignedInTv() throws Exception {
        app = AccountJobsTest.freshTv();
        tv = SmarthomeService.install(app);
        // The TV's music stream has 100 steps.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamMaxVolume(100);
        AccountJobsTest.signIn(app, "tv@example.com", "secret-tv");
        cloud = new TestHosts.Cloud("oneplus/smarthome/TV/events/#");
        service = Robolectric.buildService(AlexaService.class).create().startCommand(0, 1).get();
        TestHosts.waitFor(() -> service.getSmarthomeService() != null && ToCloud.getInstance().isConnected()
                && !ToCloud.getInstance().isConnectionLost(), 30);
        sn = Config.getSN();
    }

    /** Publishes a directive as the cloud does and returns the reply's event. */
    JsonObject send(String namespace, String name, String payload) throws Exception {
        cloud.publish("oneplus/smarthome/TV/directives/" + sn + "/" + namespace, "{\"directive\":{\"header\":{"
                + "\"namespace\":\"SmartHome." + namespace + "\",\"name\":\"" + name + "\",\"messageId\":\"m-1\","
                + "\"payloadVersion\":\"1\",\"correlationToken\":\"c-1\"},\"payload\":" + payload + "}}");
        return event(cloud.next("/" + namespace + "Response/" + sn, 10));
    }

    /** The next event on events/<kind>/<SN> that matches. */
    JsonObject next(String kind, Predicate<JsonObject> match) throws Exception {
        JsonObject event;
        do {
            event = event(cloud.next("/" + kind + "/" + sn, 15));
        } while (!match.test(event));
        return event;
    }

    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    static JsonObject event(String message) {
        return JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("event");
    }

    static String name(JsonObject event) {
        return event.getAsJsonObject("header").get("name").getAsString();
    }

    static String errorType(JsonObject event) {
        return event.getAsJsonObject("payload").get("type").getAsString();
    }

    /** The value of a property in the event's change, or null. */
    static JsonElement value(JsonObject event, String property) {
        for (JsonElement p : event.getAsJsonObject("payload").getAsJsonObject("change").getAsJsonArray("properties")) {
            if (p.getAsJsonObject().get("name").getAsString().equals(property)) {
                return p.getAsJsonObject().get("value");
            }
        }
        return null;
    }

    @Override
    public void close() throws Exception {
        cloud.close();
    }
}
