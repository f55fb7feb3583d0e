/*
 * Handles brightness directives. It reads the directive name, parses the payload JSON into
 * BrightnessModel and calls either set or adjust on the wrapped interface. On success it reads the
 * current level back from the interface and returns a response carrying one "brightness" property
 * stamped with UTC time. On failure it returns the base class's error response. The base class
 * gets the namespace and reply name through the two overrides.
 */
package com.ixlalor.tv.alexa.operations.brightness;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlalor.tv.alexa.directive.BrightnessControllerInterface;
import com.ixlalor.tv.alexa.model.DirectiveResponseModel;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.alexa.model.payload.PropertyModel;
import com.ixlalor.tv.alexa.operations.AbstractDirective;
import com.ixlalor.tv.alexa.util.Utils;
import com.ixlalor.tv.common.Logger;

import java.util.Arrays;

public class BrightnessController
        extends AbstractDirective<BrightnessControllerInterface> {
    private final String TAG = BrightnessController.class.getSimpleName();

    public BrightnessController(Context context, BrightnessControllerInterface instance) {
        super(context, instance);
    }

    @Override
    public DirectiveResponseModel execute(EventModel model) {
        String directiveName = model.getDirective().getHeader().getName();
        Logger.d("directive name " + directiveName);
        Logger.d("payload " + model.getDirective().getPayload());

        BrightnessModel payload = getPayload(model);
        Logger.d("BrightnessModel " + payload);
        // result starts false, so any directive name other than the two cases below falls through
        // to the error response.
        boolean result = false;
        switch (directiveName) {
            case "SetBrightness":  // Sets a particular brightness level
                // Both branches use the interface's boolean as the only signal of success, which
                // decides between a property response and an error.
                result = getDirectiveInterface().setBrightness(payload.getBrightness());
                break;
            case "AdjustBrightness":  // Raise or lower the brightness by a delta
                result = getDirectiveInterface().adjustBrightness(payload.getBrightnessDelta());
                break;
        }

        // generate the response
        if (result) {
            PropertyModel propertyModel = new PropertyModel();
            propertyModel.setName("brightness");
            propertyModel.setNamespace("SmartHome.BrightnessController");
            // The reported value is read back from the interface after the change rather than
            // taken from the payload, so an AdjustBrightness call reports the resulting level, not
            // the delta.
            propertyModel.setValue(getDirectiveInterface().getBrightness());
            propertyModel.setTimeOfSample(Utils.getUTCFormatedTime());

            return generateResponse(model, "VOICE_INTERACTION",
                    Arrays.asList(new PropertyModel[]{propertyModel}));
        } else {
            return generateErrorResponse(model);
        }

    }

    /**
     * Parses the payload with Gson. On any exception it logs and returns null. Keys missing from
     * the JSON leave BrightnessModel's field defaults of -1 in place.
     */
    private BrightnessModel getPayload(EventModel model) {
        BrightnessModel payload = null;
        Gson gson = new Gson();
        try {
            payload = gson.fromJson(model.getDirective().getPayload(),
                    BrightnessModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return payload;
    }

    @Override
    public String getDirectiveNameSpace() {
        return "SmartHome.BrightnessController";
    }

    @Override
    public String getReplyName() {
        return "BrightnessControllerResponse";
    }
}
