/*
 * Handles KeypadController directives by reading the payload as a string map and forwarding its
 * "keystroke" value to the injected interface's sendKeyEvent. The directive name is logged but
 * never checked, so any name whose payload carries a keystroke is sent. A success reply reuses the
 * request header with ".Response" added. A failure reply is renamed "ErrorResponse" and filled
 * from inherited error state, set here for an empty payload or a missing keystroke, or copied from
 * the interface after a failed send.
 */
package com.ixlalor.tv.alexa.operations.keypad;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlalor.tv.alexa.directive.KeypadControllerInterface;
import com.ixlalor.tv.alexa.model.DirectiveResponseModel;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.alexa.model.PayloadModel;
import com.ixlalor.tv.alexa.operations.AbstractDirective;
import com.ixlalor.tv.common.Logger;

import java.util.Map;

public class KeypadController<T extends KeypadControllerInterface> extends AbstractDirective<T> {
    private static final String KEY_STROKE = "keystroke";

    public KeypadController(Context context, T instance) {
        super(context, instance);
    }

    @Override
    public DirectiveResponseModel execute(EventModel model) {
        Logger.d("directive name " + model.getDirective().getHeader().getName());
        Logger.d("directive " + model.getDirective().getPayload());

            boolean isKeySent = false;
            boolean canProcess = true;
            // A null or empty map is both treated as an invalid directive below.
            final Map<String, String> content = getPayloadContent(model.getDirective().getPayload());

            if (content == null || content.isEmpty()) {
                setErrorType("INVALID_DIRECTIVE");
                setErrorReason("payload is empty or fail to parse payload");
                canProcess = false;
            } else {
                content.forEach((k, v) -> Logger.d("key " + k + " value" + v));
            }

        if (canProcess) {
            // content is non-null here, because canProcess stays true only when the map was
            // non-empty.
            String keyStroke = content.get(KEY_STROKE);
            if (keyStroke == null || keyStroke.isEmpty()) {
                setErrorType("INVALID_DIRECTIVE");
                setErrorReason("Can't find " + KEY_STROKE);
            } else {
                isKeySent = getDirectiveInterface().sendKeyEvent(keyStroke);
                if (!isKeySent) {
                    // Copies the interface's own error fields so the reply explains why the key
                    // could not be sent.
                    setErrorType(getDirectiveInterface().getErrorType());
                    setErrorReason(getDirectiveInterface().getErrorReason());
                }
            }
        }

        DirectiveResponseModel response = new DirectiveResponseModel();
        response.setHeader(model.getDirective().getHeader());

        PayloadModel payload = new PayloadModel();
        response.setPayload(payload);
        if (isKeySent) {
            response.getHeader().setName(model.getDirective().getHeader().getName() + ".Response");
        } else {
            response.getHeader().setName("ErrorResponse");
            // Empty strings count as unset, so the type falls back to INTERNAL_ERROR and the
            // message to "Unknown error".
            if (getErrorType() == null || getErrorType().isEmpty()) {
                payload.setErrorType("INTERNAL_ERROR");
            } else {
                payload.setErrorType(getErrorType());
            }

            if (getErrorReason() == null || getErrorReason().isEmpty()) {
                payload.setErrorMessage("Unknown error");
            } else {
                payload.setErrorMessage(getErrorReason());
            }
        }

        return response;
    }

    private Map<String, String> getPayloadContent(JsonObject content) {
        Gson gson = new Gson();
        // Turns the payload's top-level members into map entries; for example {"keystroke":"UP"}
        // gives the key "keystroke" with the value "UP".
        return gson.fromJson(content, Map.class);
    }

    @Override
    public String getDirectiveNameSpace() {
        return "SmartHome.KeypadController";
    }

    @Override
    public String getReplyName() {
        return "KeypadControllerResponse";
    }
}
