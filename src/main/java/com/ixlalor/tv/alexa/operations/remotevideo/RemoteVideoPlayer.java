/*
 * Handles remote video player directives. execute reads the directive name from the event header,
 * parses the payload into a RemoteVideoModel, and passes that model's toJson() output to
 * searchAndPlay or searchAndDisplayResults on the wrapped interface. The boolean the interface
 * returns decides the reply. The reply reuses the event's header, renamed either to the directive
 * name plus ".Response" or to "ErrorResponse" with an error type and message. The namespace and
 * reply name are the fixed constants this handler reports through AbstractDirective.
 */
package com.ixlalor.tv.alexa.operations.remotevideo;

import android.content.Context;
import android.util.Log;

import com.ixlalor.tv.alexa.directive.RemoteVideoPlayerInterface;
import com.ixlalor.tv.alexa.model.DirectiveResponseModel;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.alexa.model.PayloadModel;
import com.ixlalor.tv.alexa.model.remotevideo.RemoteVideoModel;
import com.ixlalor.tv.alexa.operations.AbstractDirective;
import com.ixlalor.tv.common.Logger;

public class RemoteVideoPlayer<T extends RemoteVideoPlayerInterface> extends AbstractDirective<T> {

    private static final String NAME_SPACE = "SmartHome.RemoteVideoPlayer";
    private static final String REPLY_TOPIC = "RemoteVideoPlayerResponse";

    public RemoteVideoPlayer(Context context, T instance) {
        super(context, instance);
    }

    @Override
    public DirectiveResponseModel execute(EventModel eventModel) {
        String name = eventModel.getDirective().getHeader().getName();
        Logger.d("directive name " + name);
        Logger.d("directive " + eventModel.getDirective().getPayload());

        RemoteVideoModel remoteVideoModel = RemoteVideoModel.load(eventModel.getDirective().getPayload().toString());
        Logger.d("" + remoteVideoModel.toString());
        Log.d("RemoteVideoPlayer", remoteVideoModel.toString());
        boolean result = false;
        // A null header name makes this String switch throw NullPointerException. An unknown name
        // leaves result false and records the error type and reason that the reply picks up below.
        switch (name) {
            case "SearchAndPlay":
                result = getDirectiveInterface().searchAndPlay(remoteVideoModel.toJson());
                break;
            case "SearchAndDisplayResults":
                result = getDirectiveInterface().searchAndDisplayResults(remoteVideoModel.toJson());
                break;
            default:
                setErrorType("INVALID_DIRECTIVE");
                setErrorReason("Unsupported directive name " + name);
                break;
        }

        DirectiveResponseModel directiveResponseModel = new DirectiveResponseModel();
        directiveResponseModel.setHeader(eventModel.getDirective().getHeader());
        PayloadModel payloadModel = new PayloadModel();
        directiveResponseModel.setPayload(payloadModel);
        // For example, a successful SearchAndPlay is answered with header name
        // "SearchAndPlay.Response" and an empty PayloadModel.
        if (result) {
            directiveResponseModel.getHeader().setName(eventModel.getDirective().getHeader().getName() + ".Response");
        } else {
            directiveResponseModel.getHeader().setName("ErrorResponse");
            // If the interface returned false while no error type or reason was set, the reply
            // falls back to INTERNAL_ERROR and "Unknown error".
            if (getErrorType() != null) {
                payloadModel.setErrorType(getErrorType());
            } else {
                payloadModel.setErrorType("INTERNAL_ERROR");
            }
            if (getErrorReason() != null) {
                payloadModel.setErrorMessage(getErrorReason());
            } else {
                payloadModel.setErrorMessage("Unknown error");
            }

        }
        return directiveResponseModel;
    }

    @Override
    public String getDirectiveNameSpace() {
        return NAME_SPACE;
    }

    @Override
    public String getReplyName() {
        return REPLY_TOPIC;
    }
}
