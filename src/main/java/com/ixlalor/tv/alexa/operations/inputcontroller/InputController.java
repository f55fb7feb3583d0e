/*
 * Handles the SelectInput directive. It parses the directive payload with Gson into an InputModel,
 * asks the injected InputControllerInterface to switch to the named input, and builds the
 * DirectiveResponseModel. On success the reply reuses the request header with ".Response" added to
 * its name and reports one "input" property change caused by voice interaction. On any failure it
 * hands off to the inherited generateErrorResponse. Error type and reason live in inherited state
 * set through setErrorType and setErrorReason, so they must be set before the response is built.
 */
package com.ixlalor.tv.alexa.operations.inputcontroller;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlalor.tv.alexa.directive.InputControllerInterface;
import com.ixlalor.tv.alexa.model.DirectiveResponseModel;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.alexa.model.PayloadModel;
import com.ixlalor.tv.alexa.model.payload.CauseModel;
import com.ixlalor.tv.alexa.model.payload.ChangeModel;
import com.ixlalor.tv.alexa.model.payload.PropertyModel;
import com.ixlalor.tv.alexa.operations.AbstractDirective;
import com.ixlalor.tv.alexa.util.Utils;
import com.ixlalor.tv.common.Logger;

import java.util.Arrays;
import java.util.List;

public class InputController extends AbstractDirective<InputControllerInterface> {
    private final String TAG = InputController.class.getSimpleName();

    public InputController(Context context, InputControllerInterface instance) {
        super(context, instance);
    }

    @Override
    public DirectiveResponseModel execute(EventModel model) {
        String directiveName = model.getDirective().getHeader().getName();
        Logger.d(TAG, "directive name " + directiveName);
        Logger.d(TAG, "payload " + model.getDirective().getPayload());

        Gson gson = new Gson();
        // When parsing throws, input stays null and canProcess becomes false, so the switch below,
        // and with it input.getInput(), never runs.
        InputModel input = null;
        boolean canProcess = true;
        try {
            input = gson.fromJson(model.getDirective().getPayload(), InputModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            canProcess = false;
            setErrorType("INTERNAL_ERROR");
            setErrorReason("error in parse payload " + model.getDirective().getPayload());
        }
        Logger.d(TAG, "input " + input);

        // Starts false, so a parse failure and an unknown directive name both end in the error
        // branch without further checks.
        boolean isSlectInputSucceed = false;
        if (canProcess) {
            switch (directiveName) {
                case "SelectInput":
                    // selectInput gets the bare name string from InputModel.getInput; for example
                    // {"input":{"name":"HDMI 1"}} yields "HDMI 1", and a payload without an input
                    // object yields an empty string.
                    isSlectInputSucceed = InputController.this.getDirectiveInterface()
                            .selectInput(input.getInput());
                    break;
                default:
                    Logger.e(TAG, "Unknown directive name " + directiveName);
                    isSlectInputSucceed = false;
                    setErrorType("INVALID_DIRECTIVE");
                    setErrorReason("Unknown directive name");
                    break;
            }
        }

        DirectiveResponseModel response = new DirectiveResponseModel();
        response.setHeader(model.getDirective().getHeader());

        PayloadModel payload = new PayloadModel();
        response.setPayload(payload);
        if (isSlectInputSucceed) {
            // The directive name gets a suffix, so "SelectInput" is answered as
            // "SelectInput.Response".
            response.getHeader().setName(model.getDirective().getHeader().getName() + ".Response");

            CauseModel cause = new CauseModel();
            cause.setType("VOICE_INTERACTION");

            PropertyModel property = new PropertyModel();
            property.setName("input");
            property.setNamespace("SmartHome.InputController");
            // The reported value is the requested input name as parsed, not a value read back from
            // the interface.
            property.setValue(input.getInput());
            property.setTimeOfSample(Utils.getUTCFormatedTime());

            ChangeModel change = new ChangeModel();
            change.setCause(cause);
            // Arrays.asList gives a fixed-size list holding the single changed property.
            List<PropertyModel> properties = Arrays.asList(property);
            change.setProperties(properties);
            payload.setChange(change);
        } else {
            // Error fields here are those set by the parse or unknown-directive branches, or by
            // selectInput; without them the reply falls back to INTERNAL_ERROR.
            response = generateErrorResponse(model);
        }

        return response;
    }

    @Override
    public String getDirectiveNameSpace() {
        // Matches the namespace written into the success property above.
        return "SmartHome.InputController";
    }

    @Override
    public String getReplyName() {
        return "InputControllerResponse";
    }
}
