/*
 * Carries out power directives by forwarding them to the remote power controller, which is
 * obtained on every call through the AlexaService held in mArg. Wake, sleep and the interactive
 * query all turn a missing controller or a RemoteException into false.
 */
package com.ixlalor.tv.directive;

import android.content.Context;
import android.os.RemoteException;

import com.ixlalor.tv.AlexaService;
import com.ixlalor.tv.alexa.IPowerController;
import com.ixlalor.tv.alexa.ISmarthomeService;
import com.ixlalor.tv.alexa.directive.PowerControllerInterface;
import com.ixlalor.tv.common.Logger;

public class PowerController extends PowerControllerInterface {
    private static final String TAG = PowerController.class.getSimpleName();
    public PowerController(Context context, Object arg) {
        super(context, arg);
    }

    @Override
    public boolean wakeUp() {
        Logger.d(TAG, "wakeUp called");
        IPowerController powerController = getPowerController();
        if (powerController == null)
            return false;
        try {
            // A screensaver is stopped before the wake call, so a device that is dreaming but
            // already interactive also returns to normal display.
            if (powerController.isDreaming()) {
                powerController.stopDreaming();
            }
            // The result is whatever the remote controller reports.
            return powerController.wakeUp() ;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean goToSleep() {
        Logger.d(TAG, "goToSleep called");
        IPowerController powerController = getPowerController();
        Logger.d(TAG, "powerController"  +powerController);
        if (powerController == null)
            return false;
        try {
            return powerController.goToSleep();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isInteractive() {
        IPowerController powerController = getPowerController();
        // Because an unavailable controller also gives false, a caller cannot tell "screen off"
        // from "no controller".
        if (powerController == null)
            return false;
        try {
            return powerController.isInteractive();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns null unless mArg is an AlexaService with a bound smarthome service. A
     * RemoteException also gives null.
     */
    private IPowerController getPowerController() {
        if (!(mArg instanceof AlexaService)) {
            return null;
        }
        try {
            ISmarthomeService service = ((AlexaService)mArg).getSmarthomeService();
            return service != null ? service.getPowerController() : null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
}
