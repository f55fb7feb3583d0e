/*
 * Carries out speaker volume directives. execute parses the payload into a VolumeModel with Gson,
 * sends SetVolume, AdjustVolume or SetMute to a private helper, and each helper drives the
 * SpeakerInterface. A successful directive is answered with the event's header renamed to the name
 * plus ".Response", plus a change payload that reports the stream volume and mute state read back
 * from the interface afterwards. Any failure is turned into a reply by the inherited
 * generateErrorResponse. All three helpers return true, so failures come only from a payload Gson
 * cannot parse or from an unsupported directive name.
 */
package com.ixlalor.tv.alexa.operations.speaker;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlalor.tv.alexa.directive.SpeakerInterface;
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

public class Speaker extends AbstractDirective<SpeakerInterface> {

    private static final String TAG = Speaker.class.getSimpleName();
    public static final String DIRECTIVE_TOPIC = "Speaker";

    public static final String RESPONSE_TOPIC = "SpeakerResponse";


    public static final String NAME_SPACE = "SmartHome.Speaker";
    public static final String ADAPTER_NAME = "Speaker";

    public Speaker(Context context, SpeakerInterface speakerInterface) throws IllegalArgumentException {
        super(context, speakerInterface);
    }

    @Override
    public DirectiveResponseModel execute(EventModel eventModel) {
        String name = eventModel.getDirective().getHeader().getName();
        Logger.d(TAG, "directive name " + name);
        Logger.d(TAG, "payload " + eventModel.getDirective().getPayload());

        // result first records whether parsing succeeded and is then overwritten by the helper's
        // outcome. A parse failure therefore skips the switch and goes straight to the error
        // reply, without setting an error type here.
        boolean result = false;

        VolumeModel volumeModel = null;
        Gson gson = new Gson();
        try {
            volumeModel = gson.fromJson(eventModel.getDirective().getPayload(), VolumeModel.class);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "VolumeModel " + (volumeModel != null ? volumeModel.toJson() : null));

        if (result) {
            switch (name) {
                case "SetVolume":
                    result = setVolume(volumeModel);
                    break;
                case "AdjustVolume":
                    result = adjustVolume(volumeModel);
                    break;
                case "SetMute":
                    result = setMute(volumeModel);
                    break;
                // An unknown name marks the result false and sets INVALID_DIRECTIVE with a reason
                // before the error reply is generated.
                default:
                    Logger.d(TAG, "unsupported directive " + name);
                    result = false;
                    setErrorType("INVALID_DIRECTIVE");
                    setErrorReason("Unknown directive name");
                    break;
            }
        }
        DirectiveResponseModel directiveResponseModel = new DirectiveResponseModel();
        directiveResponseModel.setHeader(eventModel.getDirective().getHeader());
        PayloadModel payloadModel = new PayloadModel();
        directiveResponseModel.setPayload(payloadModel);
        if (result) {
            directiveResponseModel.getHeader().setName(eventModel.getDirective().getHeader().getName() + ".Response");
            CauseModel causeModel = new CauseModel();
            causeModel.setType("VOICE_INTERACTION");
            PropertyModel volumeProperty = new PropertyModel();
            volumeProperty.setName("volume");
            volumeProperty.setNamespace("SmartHome.Speaker");
            // The volume is read after the helper has run, so the reply carries whatever level the
            // interface now reports, not the raw requested value.
            volumeProperty.setValue(getDirectiveInterface().getStreamVolume());
            volumeProperty.setTimeOfSample(Utils.getUTCFormatedTime());
            PropertyModel mutedProperty = new PropertyModel();
            mutedProperty.setName("muted");
            mutedProperty.setNamespace("SmartHome.Speaker");
            mutedProperty.setValue(getDirectiveInterface().isStreamMuted());
            mutedProperty.setTimeOfSample(Utils.getUTCFormatedTime());
            ChangeModel changeModel = new ChangeModel();
            changeModel.setCause(causeModel);
            changeModel.setProperties(Arrays.asList(volumeProperty, mutedProperty));
            payloadModel.setChange(changeModel);
        } else {
            directiveResponseModel = generateErrorResponse(eventModel);
        }
        return directiveResponseModel;
    }

    /**
     * Sets an absolute volume clamped to the stream's min..max range. With min 0 and max 15, a
     * request of 20 becomes 15 and a request of -3 becomes 0. A payload without a volume key keeps
     * VolumeModel's default of -1, which with a minimum of 0 is also clamped to 0.
     */
    private boolean setVolume(VolumeModel volumeModel) {
        int maxVolume = getDirectiveInterface().getStreamMaxVolume();
        int minVolume = getDirectiveInterface().getStreamMinVolume();
        int currentVolume = getDirectiveInterface().getStreamVolume();
        Logger.d(TAG, "getCurrentVolume() " + currentVolume + " max " + maxVolume + " min " + minVolume + " isStreamMuted " + getDirectiveInterface().isStreamMuted());

        int volume = volumeModel.getVolume();
        int volumeResult = volume;
        if (minVolume > volume) {
            volumeResult = minVolume;
        } else if (maxVolume < volume) {
            volumeResult = maxVolume;
        }
        getDirectiveInterface().setStreamVolume(volumeResult);
        return true;
    }


    /**
     * Treats the payload volume as a signed step from the current level and clamps the sum to
     * min..max. From 10, a step of -4 gives 6, while a step of 8 with max 15 gives 18 and then 15.
     */
    private boolean adjustVolume(VolumeModel volumeModel) {
        int maxVolume = getDirectiveInterface().getStreamMaxVolume();
        int minVolume = getDirectiveInterface().getStreamMinVolume();
        int currentVolume = getDirectiveInterface().getStreamVolume();
        Logger.d(TAG, "getCurrentVolume() " + currentVolume + " max " + maxVolume + " min " + minVolume + " isStreamMuted " + getDirectiveInterface().isStreamMuted());

        int volume = currentVolume + volumeModel.getVolume();
        int volumeResult = volume;
        if (minVolume > volume) {
            volumeResult = minVolume;
        } else if (maxVolume < volume) {
            volumeResult = maxVolume;
        }
        getDirectiveInterface().setStreamVolume(volumeResult);
        return true;
    }

    /**
     * Only the mute flag is applied; the bounds and current volume are read just for the log line.
     * A payload without a mute key leaves the default false, so setMute(false) is passed.
     */
    private boolean setMute(VolumeModel volumeModel) {
        int maxVolume = getDirectiveInterface().getStreamMaxVolume();
        int minVolume = getDirectiveInterface().getStreamMinVolume();
        int currentVolume = getDirectiveInterface().getStreamVolume();
        Logger.d(TAG, "getCurrentVolume() " + currentVolume + " max " + maxVolume + " min " + minVolume + " isStreamMuted " + getDirectiveInterface().isStreamMuted());

        boolean mute = volumeModel.getMute();
        getDirectiveInterface().setMute(mute);
        return true;
    }

    @Override
    public String getDirectiveNameSpace() {
        return NAME_SPACE;
    }

    @Override
    public String getReplyName() {
        return RESPONSE_TOPIC;
    }
}
