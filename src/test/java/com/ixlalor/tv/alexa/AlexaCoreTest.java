/*
 * Checks the Alexa core against the test hosts that TestHosts starts once per class. The first
 * test signs a TV in through AccountMonitor, waits for its login callback, checks the stored MQTT
 * sign-up against the username the monitor hands out, and then connects ToCloud with that account.
 * The second test starts an AlexaImpl with nine directive handlers, reads the AddReport it
 * publishes, and sends a WakeOnLANController directive to get its reply. It ends by showing that a
 * client stopped right after start still stops running.
 */
package com.ixlalor.tv.alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlalor.tv.alexa.account.AccountInfo;
import com.ixlalor.tv.alexa.account.AccountMonitor;
import com.ixlalor.tv.alexa.account.AccountMonitorInterface;
import com.ixlalor.tv.alexa.common.Config;
import com.ixlalor.tv.alexa.impl.AlexaImpl;
import com.ixlalor.tv.alexa.impl.ToCloud;
import com.ixlalor.tv.alexa.model.SignUpModel;
import com.ixlalor.tv.directive.BrightnessController;
import com.ixlalor.tv.directive.ChannelController;
import com.ixlalor.tv.directive.InputController;
import com.ixlalor.tv.directive.KeypadController;
import com.ixlalor.tv.directive.LaunchTarget;
import com.ixlalor.tv.directive.PowerController;
import com.ixlalor.tv.directive.RemoteVideoPlayer;
import com.ixlalor.tv.directive.Speaker;
import com.ixlalor.tv.directive.WakeOnLANController;
import com.ixlalor.tv.testing.TestHosts;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlexaCoreTest {
    /**
     * Used as the device serial in Config, as the InfoGetter's UUID and as the last topic segment,
     * so events and directives for this device end in "/" + SN.
     */
    private static final String SN = "alexa-core-sn";

    @BeforeClass
    public static void hosts() throws Exception {
        TestHosts.start();
    }

    /**
     * Fixed credentials for every start: token "user-token" of type "BearerToken", with SN as the
     * UUID.
     */
    private static AlexaInterface.InfoGetter account() {
        return new AlexaInterface.InfoGetter() {
            @Override
            public String getAccessToken() {
                return "user-token";
            }

            @Override
            public String getAccessTokenType() {
                return "BearerToken";
            }

            @Override
            public String getUUID() {
                return SN;
            }
        };
    }

    @Test
    public void mqttCredentialsComeFromTheGatewayAndReachToCloudDecrypted() throws Exception {
        // Config must be set up and given the serial before AccountMonitor is built, since the
        // monitor reads the device identity from it.
        Context context = RuntimeEnvironment.getApplication();
        Config.initConfig(context);
        Config.setSN(SN);
        AccountMonitorInterface account = new AccountMonitor(new AccountInfo(account(), context));
        // The latch is counted down only by onLogin, so the await below fails after 20 seconds if
        // the MQTT account fetch never logs in.
        CountDownLatch login = new CountDownLatch(1);
        AccountMonitorInterface.Observer observer = new AccountMonitorInterface.Observer() {
            @Override
            public void onLogin() {
                login.countDown();
            }

            @Override
            public void onLogout() {
            }
        };
        account.addObserver(observer);
        account.fetchMqttAccount();
        assertTrue(login.await(20, TimeUnit.SECONDS));

        // fetchMqttAccount saves the gateway's sign-up reply as MqttAccountSignUp.json in the
        // app's files dir, which this reads back.
        SignUpModel stored = SignUpModel.load(new File(context.getFilesDir(), "MqttAccountSignUp.json").getPath());
        assertEquals("1", stored.getRet());
        assertFalse(account.getMqttUsername().isEmpty());
        // The username stored in the file must differ from the one the monitor hands out, so the
        // monitor transforms the stored value rather than passing it through.
        assertNotEquals(stored.getData().getUsername(), account.getMqttUsername());

        // ToCloud is a singleton, so this initConfig with the logged-in monitor sets the state
        // that any later test in the same JVM will see.
        ToCloud.getInstance().initConfig(context, account);
        ToCloud.getInstance().connect();
        // Both conditions are required: a client that is connected but has already recorded a lost
        // connection does not pass.
        TestHosts.waitFor(() -> ToCloud.getInstance().isConnected() && !ToCloud.getInstance().isConnectionLost(), 20);
    }

    @Test
    public void addReportListsEveryHandlerAndDirectivesArriveOnTheDeviceTopic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The cloud side subscribes to every events topic of the TV before the client starts, so
        // the first AddReport is not missed.
        try (TestHosts.Cloud cloud = new TestHosts.Cloud("oneplus/smarthome/TV/events/#")) {
            // Each handler is registered with a null second argument, so only the classes decide
            // which capabilities are reported.
            AlexaInterface alexa = new AlexaImpl(context)
                    .addDirectiveHandler(Speaker.class, null)
                    .addDirectiveHandler(PowerController.class, null)
                    .addDirectiveHandler(InputController.class, null)
                    .addDirectiveHandler(ChannelController.class, null)
                    .addDirectiveHandler(LaunchTarget.class, null)
                    .addDirectiveHandler(KeypadController.class, null)
                    .addDirectiveHandler(RemoteVideoPlayer.class, null)
                    .addDirectiveHandler(BrightnessController.class, null)
                    .addDirectiveHandler(WakeOnLANController.class, null);
            alexa.start(account());

            // Waits up to 30 seconds for the report on the AddOrUpdateReport topic and unwraps its
            // event object.
            JsonObject report = JsonParser.parseString(cloud.next("/AddOrUpdateReport/" + SN, 30))
                    .getAsJsonObject().getAsJsonObject("event");
            assertEquals("AddReport", report.getAsJsonObject("header").get("name").getAsString());
            JsonObject endpoint = report.getAsJsonObject("payload").getAsJsonObject("endpoint");
            assertEquals(SN, endpoint.get("endpointId").getAsString());
            Set<String> interfaces = new TreeSet<>();
            JsonArray capabilities = endpoint.getAsJsonArray("capabilities");
            // The interfaces are collected into a set, so order does not matter and a repeated
            // interface would not show. Nine handlers give nine names, and LaunchTarget.class
            // reports as "SmartHome.Launcher" rather than under its class name.
            capabilities.forEach(capability -> interfaces.add(capability.getAsJsonObject().get("interface").getAsString()));
            assertEquals(Set.of("SmartHome.PowerController", "SmartHome.Speaker", "SmartHome.InputController",
                    "SmartHome.ChannelController", "SmartHome.Launcher", "SmartHome.KeypadController",
                    "SmartHome.RemoteVideoPlayer", "SmartHome.BrightnessController",
                    "SmartHome.WakeOnLANController"), interfaces);

            // The directive goes to directives/<SN>/<namespace>, and the reply is expected under
            // events/WakeOnLANControllerResponse/<SN>.
            cloud.publish("oneplus/smarthome/TV/directives/" + SN + "/WakeOnLANController",
                    "{\"directive\":{\"header\":{\"namespace\":\"SmartHome.WakeOnLANController\",\"name\":\"WakeUp\","
                            + "\"messageId\":\"m-1\",\"payloadVersion\":\"1\"},\"payload\":{}}}");
            JsonObject reply = JsonParser.parseString(cloud.next("/WakeOnLANControllerResponse/" + SN, 20))
                    .getAsJsonObject().getAsJsonObject("event");
            // With its handler registered as null, WakeUp is still answered, but only with an
            // ErrorResponse that names this device as its endpoint.
            assertEquals("ErrorResponse", reply.getAsJsonObject("header").get("name").getAsString());
            assertEquals(SN, reply.getAsJsonObject("endpoint").get("endpointId").getAsString());
            alexa.stop();

            // Stopped before its thread has reached the loop, a client still ends.
            AlexaInterface stopped = new AlexaImpl(context).addDirectiveHandler(Speaker.class, null);
            stopped.start(account());
            stopped.stop();
            // Polls for up to 20 seconds, so a stop that only takes effect once the thread runs
            // still passes.
            TestHosts.waitFor(() -> !stopped.isRunning(), 20);
        }
    }
}
