/*
 * Keeps one MQTT link, through Eclipse Paho, between the device and a cloud broker, using the
 * device serial number as the client id. initConfig must run before connect, because it stores the
 * account source and builds the topic strings that connect uses for the will message and the
 * directive subscription. Incoming messages in the directive subtree either complete a pending
 * waitAck call or are parsed into EventModel and passed to observers with a TopicContext that can
 * publish the reply. Connection changes are also relayed to observers. The static mMqttClient is
 * the shared state read by sendMsg, disconnect and the status checks.
 */
package com.ixlalor.tv.alexa.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlalor.tv.alexa.account.AccountModel;
import com.ixlalor.tv.alexa.account.AccountMonitorInterface;
import com.ixlalor.tv.alexa.common.Config;
import com.ixlalor.tv.alexa.common.Constants;
import com.ixlalor.tv.alexa.model.EndpointModel;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.alexa.model.ScopeModel;
import com.ixlalor.tv.alexa.util.Description;
import com.ixlalor.tv.alexa.util.WeakRefListenersManager;
import com.ixlalor.tv.common.Logger;

import java.util.Calendar;
import java.util.LinkedList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class ToCloud implements MqttCallbackExtended {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile ToCloud mToCloud = null;
    private Context mContext = null;
    private AccountMonitorInterface mAccount = null;
    /**
     * Null means no established session; _connect stores a client only after connect and subscribe
     * succeed, and disconnect clears it.
     */
    private static MqttClient mMqttClient;
    private String mClientId = null;
    /**
     * Read and written only under this instance's lock, so that only one connect thread runs at a
     * time.
     */
    private boolean mIsConnecting = false;
    /**
     * These topic strings stay null until initConfig runs.
     */
    private String DIRECTIVE_BASE_TOPIC = null;
    private String EVENT_BASE_TOPIC = null;
    private String SUB_TOPIC = null;
    private String WILL_TOPIC = null;
    public String EVENT_ADD_TOPIC = null;
    public String EVENT_CHANGE_REPORT_TOPIC = null;
    public String EVENT_DELETE_REPORT_TOPIC = null;
    public String EVENT_POWER_RESPONSE_TOPIC = null;
    public String EVENT_SPEAKER_RESPONSE_TOPIC = null;
    public String DIRECTIVE_POWER_TOPIC = null;
    public String DIRECTIVE_SPEAKER_TOPIC = null;
    private static String TAG = ToCloud.class.getSimpleName();


    private WeakRefListenersManager<Observer> mObservers = new WeakRefListenersManager<>();

    /**
     * Callbacks run on the thread that raises them, either the connect thread or the MQTT client's
     * callback thread; onDirectiveArrived receives null data when the payload could not be parsed.
     */
    public interface Observer {
        void onConnected();

        void onConnectionLost();

        void onDisconnected();

        void onDirectiveArrived(EventModel data, TopicContext ctx);
    }

    /**
     * Created once per incoming directive: from holds the arrival topic, qos holds the directive's
     * QoS, and reply is filled in by writeResponse.
     */
    public class TopicContext {
        int qos = 1;
        String from = null;
        String reply = null;


        /**
         * get account
         * @return
         */
        public AccountModel getAccount() {
            // Builds a new AccountModel from the account monitor on each call, so it carries the
            // token as it is at that moment.
            return new AccountModel(
                    mAccount.getAccessToken(),
                    mAccount.getAccessTokenType());
        }
        
        /**
         * write a response
         * @param response
         * @param action
         */
        public void writeResponse(EventModel response, String action) {
            // Expects getDirectiveResponse() to be non-null; it stamps the serial and the current
            // token scope onto the response before it is serialised.
            response.getDirectiveResponse().setEndpoint(new EndpointModel());
            response.getDirectiveResponse().getEndpoint().setSN(mClientId);
            response.getDirectiveResponse().getEndpoint().setScope(new ScopeModel());
            response.getDirectiveResponse().getEndpoint().getScope().setType(mAccount.getAccessTokenType());
            response.getDirectiveResponse().getEndpoint().getScope().setToken(mAccount.getAccessToken());


            // The action selects the event subtopic; for example, action "PowerControllerResponse"
            // with serial SN1 gives EVENT_BASE_TOPIC + "/PowerControllerResponse/SN1", the same
            // value as EVENT_POWER_RESPONSE_TOPIC.
            reply = EVENT_BASE_TOPIC + "/" + action + "/" + mClientId;

            writeResponse(response.toJson(), reply);
        }


        /**
         * writeback response
         * @param response
         * @param to
         */
        public void writeResponse(String response, String to) {
            // Replies at the QoS of the incoming directive; the boolean from sendMsg is dropped,
            // so a failed publish goes unreported here.
            sendMsg(to, response, qos);
        }
    }

    private ToCloud() {
    }


    /**
     * Pending waitAck filters, locked on the list itself because messageArrived scans it on the
     * MQTT callback thread while waitAck adds and removes filters on the caller's thread.
     */
    private final LinkedList<MessageFilter> mFilterList = new LinkedList<>();

    /**
     * init config
     * @param context
     * @param accountMonitor
     */
    public void initConfig(Context context, AccountMonitorInterface accountMonitor) {
        mAccount = accountMonitor;
        mContext = context;

        // The topics are built from the serial as read here; _connect reads the serial again for
        // the client id.
        mClientId = Config.getSN();
        DIRECTIVE_BASE_TOPIC = "oneplus/smarthome/TV/directives/" + mClientId;
        EVENT_BASE_TOPIC = "oneplus/smarthome/TV/events";

        // "/#" is the MQTT multi-level wildcard, so a single subscription covers the power and
        // speaker directive topics and the "...Response" ack topics below the base.
        SUB_TOPIC = DIRECTIVE_BASE_TOPIC + "/#";
        // Same value as EVENT_CHANGE_REPORT_TOPIC, so a will the broker publishes arrives as a
        // change report.
        WILL_TOPIC = EVENT_BASE_TOPIC + "/ChangeReport/" + mClientId;
        EVENT_ADD_TOPIC = EVENT_BASE_TOPIC + "/AddOrUpdateReport/" + mClientId;
        EVENT_CHANGE_REPORT_TOPIC = EVENT_BASE_TOPIC + "/ChangeReport/" + mClientId;
        EVENT_DELETE_REPORT_TOPIC = EVENT_BASE_TOPIC + "/DeleteReport/" + mClientId;
        EVENT_POWER_RESPONSE_TOPIC = EVENT_BASE_TOPIC + "/PowerControllerResponse/" + mClientId;
        EVENT_SPEAKER_RESPONSE_TOPIC = EVENT_BASE_TOPIC + "/SpeakerResponse/" + mClientId;

        DIRECTIVE_POWER_TOPIC = DIRECTIVE_BASE_TOPIC + "/PowerController";
        DIRECTIVE_SPEAKER_TOPIC = DIRECTIVE_BASE_TOPIC + "/Speaker";
    }

    /**
     * static getInstance
     * @return
     */
    static public ToCloud getInstance() {
        // The first check skips the lock once the instance exists; the second check stops two
        // threads that both saw null from creating two instances.
        if (mToCloud == null) {
            synchronized (ToCloud.class) {
                if (mToCloud == null) {
                    mToCloud = new ToCloud();
                }
            }
        }

        return mToCloud;
    }


    /**
     * Whether Alexa is connected to the cloud
     * @return
     */
    public boolean isConnected() {
        // Stays true while a stored client is temporarily dropped; isConnectionLost covers that
        // state.
        return mMqttClient != null;
    }

    /**
     * whether the connection of Alexa to the cloud has been lost
     * @return
     */
    public boolean isConnectionLost() {
        // With no stored client there is no session to lose, so this returns true only when a
        // stored client reports that it is not connected.
        if (mMqttClient == null) {
            return false;
        } else {
            return !mMqttClient.isConnected();
        }
    }

    /**
     * reconnect cloud
     */
    public void reconnect() {
        if (mMqttClient != null) {
            if (!mMqttClient.isConnected()) {
                try {
                    // Failures are only printed; the caller gets no result.
                    mMqttClient.reconnect();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * connect to iot
     */
    public void connect() {
        // Checking and setting the flag under one lock means a second caller returns at once
        // instead of starting another thread.
        synchronized (this) {
            if (mIsConnecting) {
                Logger.d(TAG, "is connecting");
                return;
            }

            mIsConnecting = true;
        }

        // MqttClient.connect blocks, so it runs on its own thread; the flag is cleared after
        // _connect returns or throws, which lets a later connect start.
        new Thread(() -> {
            synchronized (ToCloud.this) {
                mIsConnecting = true;
            }

            try {
                _connect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            synchronized (ToCloud.this) {
                mIsConnecting = false;
            }
        }).start();
    }

    private void _connect() {
        MemoryPersistence persistence = new MemoryPersistence();
        MqttClient client = null;
        try {

            // Without a serial there is no client id, so the attempt stops and disconnect notifies
            // observers with onDisconnected.
            mClientId = Config.getSN();

            if (mClientId == null || mClientId.isEmpty()) {
                Logger.d(TAG, "client id is null");
                disconnect();
                return;
            }

            // The broker URI is picked by indexing Constants.Mqtt.BROKER with the develop level;
            // MemoryPersistence keeps in-flight message state in memory only.
            client = new MqttClient(Constants.Mqtt.BROKER[Config.getDevelopLevel()],
                    mClientId, persistence);
            MqttConnectOptions connOpts = new MqttConnectOptions();
            // With a clean session the broker drops subscriptions, which is why connectComplete
            // subscribes again after an automatic reconnect.
            connOpts.setCleanSession(true);
            connOpts.setUserName(mAccount.getMqttUsername());
            connOpts.setPassword(mAccount.getMqttPwd().toCharArray());
            // A 60-second keep-alive detects dead links; automatic reconnect makes Paho retry
            // after a drop and then call connectComplete with reconnect true.
            connOpts.setKeepAliveInterval(60);
            connOpts.setAutomaticReconnect(true);
            AccountModel account = new AccountModel(
                    mAccount.getAccessToken(),
                    mAccount.getAccessTokenType());
            // If the link ends without a clean disconnect, the broker publishes this connectivity
            // event, built with the current token, to WILL_TOPIC at QoS 0 and not retained.
            connOpts.setWill(WILL_TOPIC,
                    Description.getInstance().getConnectivityStateEvent(false, true, account).toJson().getBytes(),
                    0, false);

            long startTime = Calendar.getInstance().getTimeInMillis();
            Logger.d(TAG, "try to connect " + Constants.Mqtt.BROKER[Config.getDevelopLevel()]);

            client.connect(connOpts);
            long duration = Calendar.getInstance().getTimeInMillis() - startTime;
            Logger.d(TAG, "connected." +
                    "take " + duration + " ms");

            // Registered after connect returns and before subscribing, so directives are delivered
            // to messageArrived; the first onConnected is raised explicitly below.
            client.setCallback(this);
            Logger.d(TAG, "setCallback");

            Logger.d(TAG, "SUB_TOPIC1 ");
            // The subscription is made at QoS 2.
            client.subscribe(SUB_TOPIC, 2);
            Logger.d(TAG, "SUB_TOPIC2 ");

            // The client is stored only after the subscribe succeeds. On any exception, the new
            // client is closed here, and disconnect() closes whatever client is currently stored
            // and notifies onDisconnected.
            mMqttClient = client;
            onConnected();
        } catch (Exception e) {
            e.printStackTrace();
            if (client != null) {
                try {
                    if (client.isConnected()) {
                        client.disconnect();
                    }
                    client.close();
                } catch (MqttException ex) {
                    ex.printStackTrace();
                }
            }
            // Clears any stored client and notifies onDisconnected, so observers also hear about a
            // failed first attempt.
            disconnect();
        }
    }

    /**
     * disconnect
     */
    public void disconnect() {
        // An MqttException from either disconnect or close is only printed; the client is still
        // cleared and observers are still notified.
        try {
            if (mMqttClient != null) {
                try {
                    mMqttClient.disconnect();
                } finally {
                    // Closed even when the link is already down and disconnect throws.
                    mMqttClient.close();
                }
                Logger.d(TAG, "mqtt disconnected");
            } else {
                Logger.d(TAG, "mqtt already disconnected");
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // Cleared whatever the outcome, so isConnected returns false afterwards.
        mMqttClient = null;
        onDisconnected();
    }

    /**
     * transfer cloud payload directive to EventModel
     * @param payload
     * @param ctx
     */
    private void transferDirective(String payload, TopicContext ctx) {
        EventModel directive = null;
        Gson gson = new Gson();

        try {
            // On a parse error the directive is set to null and is still forwarded to observers.
            directive = gson.fromJson(payload, EventModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            directive = null;
        }

        onDirectiveArrived(directive, ctx);
    }

    /**
     * send a msg to the cloud
     * @param to
     * @param msg
     * @return
     */
    public boolean sendMsg(String to, JSONObject msg) {
        // Before serialising, the current access token is written under the key "token" through
        // Description.modifyJsonKey.
        String token = mAccount.getAccessToken();
        Description.getInstance().modifyJsonKey("token", token, msg);
        return sendMsg(to, msg.toString());
    }

    /**
     * send a msg to the cloud
     * @param to
     * @param msg
     * @return
     */
    public boolean sendMsg(String to, String msg) {
        // QoS 0 by default, so delivery is at most once.
        return sendMsg(to, msg, 0);
    }

    /**
     * send a msg to the cloud
     * @param to
     * @param msg
     * @param qos
     * @return
     */
    public boolean sendMsg(String to, String msg, int qos) {
        // Returns false when there is no client or when publish throws; true only means publish
        // returned without an exception.
        if (mMqttClient == null) {
            Logger.d(TAG, "mMqttClient is null");
            return false;
        }

        boolean sendSuccess = false;
        MqttMessage message = new MqttMessage(msg.getBytes());
        message.setQos(qos);

        // the payload may carry the access token, so it is not logged
        Logger.d(TAG, "Publishing to " + to + " qos " + qos);
        try {
            mMqttClient.publish(to, message);
            sendSuccess = true;
        } catch (MqttException e) {
            e.printStackTrace();
        }

        return sendSuccess;
    }

    /**
     * wait ack
     * @param id
     * @param deadline
     * @return
     */
    public JSONObject waitAck(String id, int deadline) {
        // The id is matched against the "token" field of acks in messageArrived; an ack that
        // arrives before the filter is added is not matched. Returns null on timeout; for example,
        // a deadline of 3000 gives at least 3000 one-millisecond sleeps.
        MessageFilter filter = new MessageFilter(id, deadline);
        addMessageFilter(filter);
        JSONObject ack = filter.await();
        removeMessageFilter(filter);
        return ack;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Paho calls this when the link drops; with automatic reconnect on, connectComplete
        // follows once the link returns.
        Logger.w(TAG, "connectionLost isConnected " + mMqttClient.isConnected());
        onConnectionLost();
    }


    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        String payload = new String(message.getPayload());
        Logger.d(TAG, "topic:" + topic + " messageArrived ==> " + payload);

        // Topics under the directive base that end in "Response" are acks: the first filter whose
        // token equals the payload's "token" value gets a fresh parse, and unmatched acks are
        // dropped. For example, ".../PowerControllerResponse" ends here, while
        // ".../PowerController" goes to observers.
        if (topic.startsWith(DIRECTIVE_BASE_TOPIC) && topic.endsWith("Response")) {
            synchronized (mFilterList) {
                for (int i = 0; i < mFilterList.size(); i++) {
                    JSONObject ack = new JSONObject(payload);
                    if (Description.getInstance().getJsonValue("token", ack).equals(mFilterList.get(i).getToken())) {
                        mFilterList.get(i).active(new JSONObject(payload));
                        return;
                    }
                }
            }

            return;
        } else {
            // Any other topic becomes a directive, with its context carrying the arrival topic and
            // QoS.
            TopicContext ctx = new TopicContext();
            ctx.from = topic;
            ctx.qos = message.getQos();
            transferDirective(payload, ctx);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        Logger.d(TAG, "connectComplete reconnect "
                + reconnect + " serverURI " + serverURI);
        // Subscribes again only after an automatic reconnect, because the clean session dropped
        // the earlier subscription; observers get onConnected in both cases.
        if (reconnect) {
            try {
                mMqttClient.subscribe(SUB_TOPIC, 2);
            } catch (MqttException e) {
                e.printStackTrace();
            }

        }

        onConnected();
    }

    /**
     * add observer
     * @param observer
     */
    public void addObserver(Observer observer) {
        mObservers.registerListener(observer);
    }

    /**
     * notify observers that the connection is established
     */
    protected void onConnected() {
        Logger.d(TAG, "onConnected");
        // Observers run in turn on the calling thread, so a slow observer delays the ones after
        // it.
        mObservers.forEach(ob -> {
            ob.onConnected();
        });
    }

    /**
     * notify observers that the connection was lost
     */
    protected void onConnectionLost() {
        Logger.d(TAG, "onConnectionLost");
        mObservers.forEach(ob -> {
            ob.onConnectionLost();
        });
    }

    /**
     * notify observers that the client was disconnected
     */
    protected void onDisconnected() {
        Logger.d(TAG, "onDisconnected");
        mObservers.forEach(ob -> {
            ob.onDisconnected();
        });
    }

    /**
     * a msg has arrived
     * @param data
     * @param ctx
     */
    protected void onDirectiveArrived(EventModel data, TopicContext ctx) {
        mObservers.forEach(ob -> {
            ob.onDirectiveArrived(data, ctx);
        });
    }


    /**
     * One-shot mailbox for a single ack; mMsg is volatile so that a value set on the callback
     * thread is seen by the polling thread.
     */
    class MessageFilter {
        private String mToken = null;
        private int mTimeOut = 0;
        private volatile JSONObject mMsg = null;

        MessageFilter(String token, int timeout) {
            mToken = token;
            mTimeOut = timeout;
        }

        // polls about once per millisecond until a matching message arrives or the timeout runs out
        JSONObject await() {
            // The timeout counts loop passes, not clock time; with a timeout of 0 this returns
            // mMsg at once without sleeping.
            for (int i = 0; i < mTimeOut; i++) {
                if (mMsg != null) {
                    break;
                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return mMsg;
        }

        String getToken() {
            return mToken;
        }

        void active(JSONObject msg) {
            mMsg = msg;
        }
    }

    /**
     * add a MessageFilter
     * @param filter
     */
    void addMessageFilter(MessageFilter filter) {
        Logger.d(TAG, "addFilter:" + filter);

        // A null filter is ignored.
        if (filter != null) {
            synchronized (mFilterList) {
                mFilterList.add(filter);
            }
        }
    }

    /**
     * remove a MessageFilter
     * @param filter
     */
    void removeMessageFilter(MessageFilter filter) {
        Logger.d(TAG, "removeFilter:" + filter);

        if (filter != null) {
            synchronized (mFilterList) {
                // MessageFilter does not override equals, so only the same instance is removed.
                mFilterList.remove(filter);
            }
        }
    }
}
