/*
 * Pairs a WakeOnLanInterface with the SmartHome.WakeOnLANController namespace and the
 * WakeOnLANControllerResponse reply name, handing the context and interface to AbstractDirective.
 */
package com.ixlalor.tv.alexa.operations.wakeonlan;

import android.content.Context;

import com.ixlalor.tv.alexa.directive.WakeOnLanInterface;
import com.ixlalor.tv.alexa.model.DirectiveResponseModel;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.alexa.operations.AbstractDirective;

public class WakeOnLANController extends AbstractDirective<WakeOnLanInterface> {

    private static final String NAME_SPACE = "SmartHome.WakeOnLANController";
    private static final String REPLY_TOPIC = "WakeOnLANControllerResponse";

    public WakeOnLANController(Context context, WakeOnLanInterface wakeOnLanInterface) {
        super(context, wakeOnLanInterface);
    }

    @Override
    public DirectiveResponseModel execute(EventModel eventModel) {
        return null;
    }

    /**
     * Both getters return fixed constants, so the namespace and reply name never vary between
     * instances.
     */
    @Override
    public String getDirectiveNameSpace() {
        return NAME_SPACE;
    }

    @Override
    public String getReplyName() {
        return REPLY_TOPIC;
    }
}
