/*
 * Handles PowerController TurnOn and TurnOff directives by calling wakeUp or goToSleep on the
 * injected interface and reporting the resulting powerState. A success reply appends ".Response"
 * to the header name and lists one property, valued ON or OFF, caused by voice interaction and
 * stamped with the current UTC time. Any other name, or a handler that returns false, produces the
 * inherited generateErrorResponse.
 */
package com.ixlalor.tv.alexa.operations.powercontroller;

import android.content.Context;

import com.ixlalor.tv.alexa.directive.PowerControllerInterface;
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

public class PowerController<T extends PowerControllerInterface> extends AbstractDirective<T> {
    private final String TAG = "PowerController";

    public PowerController(Context context, T powerControllerInterface) {
        super(context, powerControllerInterface);
    }

    @Override
    public DirectiveResponseModel execute(EventModel model) {
        // Logs the whole incoming event as JSON at info level before dispatch.
        Logger.i(TAG, model.toJson());
        String directiveName = model.getDirective().getHeader().getName();
        boolean isPowerChanged = false;
        // The directive name must be non-null, because a string switch on null throws.
        switch (directiveName) {
            case "TurnOn":
                isPowerChanged = getDirectiveInterface().wakeUp();
                break;
            case "TurnOff":
                isPowerChanged = getDirectiveInterface().goToSleep();
                break;
            default:
                Logger.e(TAG, "Unknown directive " + directiveName);
                setErrorReason("Unknown directive " + directiveName);
                isPowerChanged = false;
                break;
        }

        DirectiveResponseModel response = new DirectiveResponseModel();
        response.setHeader(model.getDirective().getHeader());

        PayloadModel payload = new PayloadModel();
        response.setPayload(payload);
        if (isPowerChanged) {
            response.getHeader().setName(model.getDirective().getHeader().getName() + ".Response");

            CauseModel cause = new CauseModel();
            cause.setType("VOICE_INTERACTION");

            PropertyModel property = new PropertyModel();
            property.setName("powerState");
            // Takes the namespace from getDirectiveNameSpace, so the property stays
            // "SmartHome.PowerController" whenever that method changes.
            property.setNamespace(getDirectiveNameSpace());
            // Only TurnOn or TurnOff can reach this point, since other names leave isPowerChanged
            // false, so every non-TurnOn case here is a TurnOff and reports "OFF".
            if (directiveName.equals("TurnOn")) {
                property.setValue("ON");
            } else {
                property.setValue("OFF");
            }
            property.setTimeOfSample(Utils.getUTCFormatedTime());

            ChangeModel change = new ChangeModel();
            change.setCause(cause);
            List<PropertyModel> properties = Arrays.asList(property);
            change.setProperties(properties);
            payload.setChange(change);
        } else {
            // Carries the reason set above, or the handler's own; the type falls back to
            // INTERNAL_ERROR when none is set.
            response = generateErrorResponse(model);
        }

        return response;
    }

    @Override
    public String getDirectiveNameSpace() {
        return "SmartHome.PowerController";
    }

    @Override
    public String getReplyName() {
        // Reply name reported for this handler, separate from the per-directive ".Response" header
        // names built in execute.
        return "PowerControllerResponse";
    }
}
