/*
 * Binds the wake-on-LAN directive to its context and argument, adding nothing to its superclass.
 */
package com.ixlalor.tv.directive;

import android.content.Context;

import com.ixlalor.tv.alexa.directive.WakeOnLanInterface;

public class WakeOnLANController extends WakeOnLanInterface {

    public WakeOnLANController(Context context, Object arg) {
        super(context, arg);
    }

}
