/*
 * Obtains MQTT sign-up credentials from the gateway in two steps: a client-credentials access
 * token, then a sign-up request carrying the device serial, category and that token. Attempts run
 * on a java.util.Timer thread; each failure schedules another with a growing delay until one
 * succeeds or stopFetch is called, and success hands the parsed SignUpModel to the listener and
 * stops the timer. startFetch, stopFetch and the failure path share the object's lock.
 */
package com.ixlalor.tv.alexa.account.impl;

import com.google.gson.Gson;
import com.ixlalor.alita.sdk.client.AlitaClient;
import com.ixlalor.alita.sdk.common.RequestForm;
import com.ixlalor.alita.sdk.enums.GrantType;
import com.ixlalor.alita.sdk.request.BaseRequest;
import com.ixlalor.alita.sdk.request.TokenRequest;
import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.alita.sdk.response.TokenResponse;
import com.ixlalor.tv.alexa.common.Config;
import com.ixlalor.tv.alexa.common.Constants;
import com.ixlalor.tv.alexa.model.ChangeReportModel;
import com.ixlalor.tv.alexa.model.EndpointModel;
import com.ixlalor.tv.alexa.model.ChangeReportEvent;
import com.ixlalor.tv.alexa.model.ScopeModel;
import com.ixlalor.tv.alexa.model.SignUpModel;
import com.ixlalor.tv.alexa.util.Utils;
import com.ixlalor.tv.common.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MqttAccountFetcher {
    public interface FetcherListener {
        void onSucceed(SignUpModel signUpModel);
    }

    private final String TAG = "MqttAccountFetcher";

    private FetcherListener mListener = null;
    private Timer mTimer = null;

    /**
     * Volatile because the timer thread writes it and isFetching reads it from other threads
     * without the lock.
     */
    private volatile boolean mFetching = false;

    private long mTimeout = 0;

    /**
     * On failure it reschedules only while mFetching is still set; on success the listener has
     * already run inside doFetchAsync.
     */
    public class FetcherTask extends TimerTask {
        @Override
        public void run() {
            boolean isSucceed = doFetchAsync();

            if (!isSucceed) {
                // stopFetch holds the same lock, so a stopped fetch schedules no further attempt.
                synchronized (MqttAccountFetcher.this) {
                    if (mFetching) {
                        retry();
                    }
                }
            } else {
                stop();
                mFetching = false;
            }
        }
    }

    public MqttAccountFetcher() {

    }

    public boolean isFetching() {
        return mFetching;
    }

    /**
     * Read on the timer thread when an attempt succeeds; setting null suppresses later reports.
     */
    public void setListener(FetcherListener listener) {
        mListener = listener;
    }

    /**
     * Also restarts an ongoing fetch: with mTimeout reset the next attempt is immediate, and retry
     * cancels any pending timer first.
     */
    public synchronized void startFetch() {
        mFetching = true;
        mTimeout = 0;
        retry();
    }

    /**
     * A no-op when idle. Clearing the flag under the lock stops a later failure from rescheduling,
     * but an attempt already running still completes and may report.
     */
    public synchronized void stopFetch() {
        if (mFetching) {
            stop();
            mFetching = false;
        }
    }

    /**
     * Returns {token, token type}, or null when client creation or the call throws or the response
     * is unsuccessful; gateway address, client id, secret and key are chosen by indexing with
     * Config.getDevelopLevel().
     */
    private String[] doFetchAccessToken() {
        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setGrantType(GrantType.CLIENT_CREDENTIALS);
        tokenRequest.setScope("default");
        TokenResponse tokenResponse = null;

        AlitaClient alitaClient = null;
        try {
            Logger.d(TAG, "develop level " + Config.getDevelopLevel());
            alitaClient = new AlitaClient(
                    Constants.Mqtt.ONEPLUS_GATEWAY[Config.getDevelopLevel()],
                    Constants.Mqtt.CLIENT_ID[Config.getDevelopLevel()],
                    Constants.Mqtt.CLIENT_SECRET[Config.getDevelopLevel()],
                    Config.getGateWayPrivateKey(Config.getDevelopLevel())
            );
            tokenResponse = alitaClient.getAccessToken(tokenRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (tokenResponse != null) {
            Gson gson = new Gson();
            if (tokenResponse.isSuccess()) {
                Logger.d(TAG, "success");

                return new String[] {
                        tokenResponse.getAccess_token(),
                        tokenResponse.getToken_type()
                };
            } else {
                Logger.d(TAG, "failed [" + tokenResponse + "]" + gson.toJson(tokenResponse));
            }
        }

        return null;
    }

    /**
     * Blocks the timer thread for both network calls. Returns true only when a token is obtained,
     * a body can be built, the call succeeds and the body parses to a SignUpModel with ret "1";
     * the listener runs before true is returned, and every other outcome leads to a retry.
     */
    private boolean doFetchAsync() {
        String[] accessToken = doFetchAccessToken();

        boolean isSucceed = false;
        if (accessToken == null || accessToken.length != 2) {
            return false;
        }
        SignUpRequest signUpRequest = new SignUpRequest(Constants.Mqtt.METHOD[Config.getDevelopLevel()], Constants.Mqtt.REQ_VERSION[Config.getDevelopLevel()]);
        Map<String ,String> bizModel = new HashMap<>();
        // Null means the device config is not ready; returning false keeps retrying until it is.
        String requestBody = generateRequestBody(accessToken);
        if (requestBody == null) {
            return false;
        }
        Logger.d(TAG, "request body [" + requestBody + "]");
        bizModel.put("event", requestBody);
        signUpRequest.setBizModel(bizModel);

        CommonResponse response = null;
        AlitaClient alitaClient = null;
        try {
            alitaClient = new AlitaClient(
                    Constants.Mqtt.ONEPLUS_GATEWAY[Config.getDevelopLevel()],
                    Constants.Mqtt.CLIENT_ID[Config.getDevelopLevel()],
                    Constants.Mqtt.CLIENT_SECRET[Config.getDevelopLevel()],
                    Config.getGateWayPrivateKey(Config.getDevelopLevel())
            );

            // Authorised with the access token from the first step.
            response = alitaClient.execute(signUpRequest, accessToken[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response == null) {
            return false;
        }

        if (response.isSuccess()) {
            Logger.d(TAG, "code " + response.getRet());
            String body = response.getBody();
            Logger.d(TAG, "body " + response.getBody());
            Gson gson = new Gson();
            SignUpModel model = null;

            try {
                model = gson.fromJson(body, SignUpModel.class);
                // A successful response with another ret still counts as a failed attempt.
                if (model != null && String.valueOf(1).equals(model.getRet())) {
                    if (mListener != null) {
                        mListener.onSucceed(model);
                    }

                    isSucceed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.d(TAG, "model " + (model != null ? model.toString() : "null"));

        } else {
            Logger.d(TAG, "body " + response.getErrCode() + " " + response.getErrMsg());
        }

        return isSucceed;
    }

    /**
     * Puts the serial, device category and a scope of token type and token into an endpoint, then
     * serialises only the event, not its wrapper. Returns null when the serial is null or empty or
     * smart-home device info is missing.
     */
    private String generateRequestBody(String[] accessToken) {
        ChangeReportModel changeReportModel = new ChangeReportModel();

        ChangeReportEvent eventModel = new ChangeReportEvent();
        changeReportModel.setEvent(eventModel);

        EndpointModel endpointModel = new EndpointModel();
        eventModel.setEndpoint(endpointModel);
        if (Config.getSN() == null || Config.getSN().isEmpty()) {
            Logger.w(TAG, "uuid is null");
            return null;
        } else {
            endpointModel.setSN(Config.getSN());
        }

        if (Config.smartHomeConfig == null || Config.smartHomeConfig.getDeviceInfo() == null) {
            Logger.w(TAG, "smartHomeConfig is null");
            return null;
        } else {
            endpointModel.setCategory(Config.smartHomeConfig.getDeviceInfo().getCategory());
        }

        ScopeModel scopeModel = new ScopeModel();
        endpointModel.setScope(scopeModel);
        scopeModel.setType(accessToken[1]);
        scopeModel.setToken(accessToken[0]);
        return changeReportModel.getEvent().toJson();
    }

    /**
     * Each call cancels any pending timer and schedules one attempt after the current delay, then
     * advances it: from 0 the waits run 0, 1, 2, 4 ... 64 seconds, then 128 for every further
     * attempt until startFetch resets it.
     */
    private void retry() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }


        mTimer = new Timer();
        mTimer.schedule(new FetcherTask(), mTimeout * 1000);
        // delay doubles after each attempt, capped at 128 seconds
        if (mTimeout == 0) {
            mTimeout = 1;
        } else if (mTimeout != 128) {
            mTimeout *= 2;
        }

        if (mTimeout > 128) {
            mTimeout = 128;
        }
    }

    /**
     * Leaves mTimer set; retry cancels it again before replacing it.
     */
    private void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    private class SignUpRequest extends BaseRequest<CommonResponse> {

        public SignUpRequest(String method, String reqVersion) {
            super(method, reqVersion);
        }

        /**
         * Replaces the base form's timestamp with a UTC formatted one from Utils.
         */
        @Override
        public RequestForm createRequestForm() {
            RequestForm requestForm = super.createRequestForm();
            requestForm.getForm().remove("timestamp");
            requestForm.getForm().put("timestamp", Utils.getUTCFormattedTimestamp());
            return requestForm;
        }

        @Override
        protected String method() {
            return "";
        }
    }
}
