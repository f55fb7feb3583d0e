package com.ixlalor.tv.testing;

import com.ixlalor.tv.stubs.gateway.GatewayServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * The hosts the tests run against, started once per JVM: Debian's mosquitto on 127.0.0.1:1883 (unless one
 * runs already) and the gateway stand-in on a free port. The settings point the app at them before any
 * app class reads them.
 */
public final class TestHosts {
    public static final String BROKER = "tcp://127.0.0.1:1883";
    private static GatewayServer sGateway;

    public static synchronized GatewayServer start() throws Exception {
        if (sGateway == null) {
            startBroker();
            sGateway = GatewayServer.start(0);
            System.setProperty("tv.gateway.url", sGateway.url());
            System.setProperty("tv.mqtt.broker", BROKER);
        }
        return sGateway;
    }

    private static void startBroker() throws Exception {
        if (brokerUp()) {
            return;
        }
        Process broker = new ProcessBuilder("mosquitto", "-p", "1883").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
        waitFor(TestHosts::brokerUp, 10);
    }

    private static boolean brokerUp() {
        try (Socket ignored = new Socket("127.0.0.1", 1883)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            idleMainLooperOnItsThread();
            Thread.sleep(50);
        }
    }

    /** Runs the main looper's due tasks when called on its thread (once Robolectric has one). */
    private static void idleMainLooperOnItsThread() {
        android.os.Looper main = android.os.Looper.getMainLooper();
        if (main != null && Thread.currentThread() == main.getThread()) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** A test-side MQTT client (the cloud's side) that keeps what arrives on the topics it follows. */
    public static class Cloud implements AutoCloseable {
        public final BlockingQueue<Map.Entry<String, String>> messages = new LinkedBlockingQueue<>();
        private final MqttClient mClient;

        public Cloud(String topicFilter) throws Exception {
            mClient = new MqttClient(BROKER, "cloud-" + System.nanoTime(), new MemoryPersistence());
            mClient.connect(new MqttConnectOptions());
            mClient.subscribe(topicFilter, 2, (topic, message) ->
                    messages.add(Map.entry(topic, new String(message.getPayload()))));
        }

        public void publish(String topic, String payload) throws Exception {
            mClient.publish(topic, payload.getBytes(), 1, false);
        }

        /** The next message on a topic that ends with the suffix, within the given seconds. */
        public String next(String topicSuffix, int seconds) throws InterruptedException {
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end) {
                idleMainLooperOnItsThread();
                Map.Entry<String, String> message = messages.poll(50, TimeUnit.MILLISECONDS);
                if (message != null && message.getKey().endsWith(topicSuffix)) {
                    return message.getValue();
                }
            }
            throw new AssertionError("no message on *" + topicSuffix + " within " + seconds + " s");
        }

        @Override
        public void close() throws Exception {
            mClient.disconnect();
            mClient.close();
        }
    }

    private TestHosts() {
    }
}
