/*
 * Handles channel directives. It parses the payload into this package's ChannelModel, sends
 * SkipChannels or ChangeChannel to the tuner interface and turns the channel the tuner returns
 * into a "channel" property. Two ChannelModel types meet here: the payload model and the directive
 * package's tuner model, and the code maps between them in both directions. Error type and reason
 * are stored through base-class setters. The helpers and the unknown-name branch set specific
 * errors, and execute adds a default only when none was set before it builds the error response.
 */
package com.ixlalor.tv.alexa.operations.channelcontroller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.directive.ChannelControllerInterface;
import com.ixlalor.tv.alexa.model.AbstractModel;
import com.ixlalor.tv.alexa.model.DirectiveResponseModel;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.alexa.model.payload.PropertyModel;
import com.ixlalor.tv.alexa.operations.AbstractDirective;
import com.ixlalor.tv.alexa.util.Utils;
import com.ixlalor.tv.common.Logger;

import java.io.Serializable;
import java.util.Arrays;

public class ChannelController
        extends AbstractDirective<ChannelControllerInterface> {
    private final String TAG = ChannelController.class.getSimpleName();

    public ChannelController(Context context, ChannelControllerInterface instance) {
        super(context, instance);
    }

    @Override
    public DirectiveResponseModel execute(EventModel model) {
        String directiveName = model.getDirective().getHeader().getName();
        Logger.d(TAG, "directive name " + directiveName);
        Logger.d(TAG, "payload " + model.getDirective().getPayload());

        ChannelModel payload = getPayload(model);
        Logger.d(TAG, "payload " + payload);
        // null stands for failure: it stays null for unknown names and when a helper could not get
        // a channel from the tuner.
        ChannelModel result = null;
        switch (directiveName) {
            case "SkipChannels": // channel number up/down
                result = skipChannels(payload);
                break;
            case "ChangeChannel": // tune directly to channel
                result = changeChannel(payload);
                break;
            default:
                Logger.d(TAG, "Unknown directive name " + directiveName);
                setErrorType("INVALID_DIRECTIVE");
                setErrorReason("Unknown directive name");
        }

        // Only number, call sign and affiliate call sign are copied into ChannelValue, so a
        // channel url never reaches the property.
        if (result != null) { //返回正常状态属性
            PropertyModel propertyModel = new PropertyModel(); // new out the property here
            propertyModel.setName("channel");
            propertyModel.setNamespace("SmartHome.ChannelController");
            ChannelValue value = new ChannelValue();
            value.number = result.getChannel().getNumber();
            value.callSign = result.getChannel().getCallSign();
            value.affiliateCallSign = result.getChannel().getAffiliateCallSign();
            propertyModel.setValue(value);
            propertyModel.setTimeOfSample(Utils.getUTCFormatedTime());

            return generateResponse(model, "VOICE_INTERACTION",
                    Arrays.asList(new PropertyModel[]{propertyModel}));
        } else {

            // This check keeps a more specific error already set by a helper or the default
            // branch. For example, a failed skip keeps its "failed to Channel Down or Up" reason.
            // Only when no type is set does the generic INVALID_VALUE apply.
            if (getErrorType() == null || getErrorType().isEmpty()) {
                setErrorType("INVALID_VALUE");
                setErrorReason("Unknown channel");
            }
            return generateErrorResponse(model);
        }

    }

    /**
     * Direction comes only from the sign of channelCount. Zero or more skips up, and a negative
     * count skips down. The magnitude is ignored, so a count of 3 moves one step up and -2 moves
     * one step down. A payload without the key reads as 0, which means up.
     */
    private ChannelModel skipChannels(ChannelModel req) {
        final boolean isUp = (req.getChannelCount() >= 0);
        com.ixlalor.tv.alexa.directive.model.ChannelModel cm = getDirectiveInterface().skipChannel(isUp);
        if (cm != null) {
            // The tuner model's name goes into the call sign slot and its network affiliation into
            // the affiliate call sign.
            return new ChannelModel(cm.getNumber(), cm.getName(), cm.getNetworkAffiliation());
        } else {
            setErrorType("INVALID_VALUE");
            setErrorReason("failed to Channel Down or Up");
            return null;
        }

    }

    /**
     * Example: channel number "" with call sign "KXYZ" and metadata name "News" yields number
     * "News" and callSign "KXYZ". With no metadata, the empty number is passed on as it is.
     */
    private ChannelModel changeChannel(ChannelModel payload) {
        Logger.d(TAG, " payload " + payload);

        // Fall back to the metadata name when the number or call sign is missing
        String number = payload.getChannel().getNumber();
        // number starts from the channel's number. The metadata name replaces it only when it is
        // null or empty and metadata is present; otherwise it stays as it was.
        if (number == null || number.isEmpty()) {
            if (payload.getChannelMetadata() != null)
                number = payload.getChannelMetadata().getName();
        }
        String callSign = payload.getChannel().getCallSign();
        // callSign starts from the call sign and falls back to the same metadata name under the
        // same conditions.
        if (callSign == null || callSign.isEmpty()) {
            if (payload.getChannelMetadata() != null)
                callSign = payload.getChannelMetadata().getName();
        }

        // The first argument is always an empty string. number and callSign go in as the second
        // and third arguments, the tuner model's number and name.
        com.ixlalor.tv.alexa.directive.model.ChannelModel param =
                new com.ixlalor.tv.alexa.directive.model.ChannelModel("",
                        number, callSign,
                        payload.getChannel().getAffiliateCallSign());
        Logger.d(TAG, "changeChannel " + param);
        // tuneChannel returns the matched channel or null. null becomes the "Can't find this
        // channel" error.
        com.ixlalor.tv.alexa.directive.model.ChannelModel cm = getDirectiveInterface().tuneChannel(param);
        if (cm != null) {
            return new ChannelModel(cm.getNumber(), cm.getName(), cm.getNetworkAffiliation());
        } else {
            setErrorType("INVALID_VALUE");
            setErrorReason("Can't find this channel");

            return null;
        }
    }

    /**
     * Parses the payload with Gson. On any exception it prints the stack trace and returns null. A
     * missing channelCount stays 0, and missing channel or metadata objects stay null.
     */
    private ChannelModel getPayload(EventModel model) {
        ChannelModel payload = null;
        Gson gson = new Gson();
        try {
            payload = gson.fromJson(model.getDirective().getPayload(),
                    ChannelModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public String getDirectiveNameSpace() {
        return "SmartHome.ChannelController";
    }

    @Override
    public String getReplyName() {
        return "ChannelControllerResponse";
    }

    /**
     * Gives the property value its JSON shape, with the keys number, callSign and
     * affiliateCallSign. The outer class writes the private fields directly because the class is
     * nested.
     */
    public static class ChannelValue extends AbstractModel implements Serializable {
        @SerializedName("number")
        public String number = null;

        @SerializedName("callSign")
        private String callSign = null;

        @SerializedName("affiliateCallSign")
        private String affiliateCallSign = null;

        @Override
        public String toString() {
            return toJson();
        }

        @Override
        public String toJson() {
            return new Gson().toJson(this);
        }

    }
}
