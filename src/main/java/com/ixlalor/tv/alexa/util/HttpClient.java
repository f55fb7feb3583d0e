/*
 * Wraps OkHttp for one asynchronous request at a time, built fluently. url and post fill a lazily
 * created Request.Builder, setCallback stores the receiver, and execute enqueues the call and
 * reports the outcome through that receiver on OkHttp's callback thread. url and setCallback must
 * both run before execute, because execute builds from the builder and both outcomes call the
 * callback. reset drops the builder and cancels any call in flight so the object can build a new
 * request.
 */
package com.ixlalor.tv.alexa.util;

import com.ixlalor.tv.common.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    private OkHttpClient mHttpClient = null;
    private Request.Builder mBuilder = null;
    public interface Callback {
        void onResult(boolean success, Object result) throws IOException;
    }

    private Callback mCallback = null;
    private Call mCall = null;

    public HttpClient() {

    }

    /**
     * Lets callers share one OkHttpClient; with the no-argument constructor, execute creates a
     * client on first use and keeps it.
     */
    public HttpClient(OkHttpClient httpClient) {
        mHttpClient = httpClient;
    }

    public void reset() {
        if (mBuilder != null) {
            mBuilder.delete();
            mBuilder = null;
        }

        if (mCall != null) {
            // A cancelled call ends in onFailure, so the callback still receives false with the
            // exception message.
            mCall.cancel();
            mCall = null;
        }
    }

    public HttpClient url(String url) {
        if (mBuilder == null)
            mBuilder = new Request.Builder();

        mBuilder.url(url);
        return this;
    }

    /**
     * type is parsed with MediaType.parse, so a media type string it cannot parse yields a body
     * with no content type.
     */
    public HttpClient post(String type, String body) {
        if (mBuilder == null)
            mBuilder = new Request.Builder();

        MediaType mediaType = MediaType.parse(type);
        mBuilder.post(RequestBody.create(mediaType, body));
        return this;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void execute() {
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient();
        }

        // The call is kept so that reset can cancel it while it is still in flight.
        mCall = mHttpClient.newCall(mBuilder.build());
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Logger.w("call " + call.request().url() + " exception " + e.getMessage());
                try {
                    // An IOException thrown by the receiver here is only printed.
                    mCallback.onResult(false, e.getMessage());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On success result is the Response, and the receiver must close it. On failure it
                // is the exception message string.
                mCallback.onResult(true, response);
            }
        });
    }
}
