/*
 * Carries out brightness directives by writing through a remote brightness controller and reading
 * the current level from the global setting picture_backlight. mArg must be the AlexaService so
 * the smart-home service and its controllers can be reached; otherwise the lookups return null and
 * writes fail. Each write first wakes the TV and checks the 0–100 range. On failure it records an
 * error type and reason through the inherited setters for the caller to report.
 */
package com.ixlalor.tv.directive;

import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;

import com.ixlalor.tv.AlexaService;
import com.ixlalor.tv.alexa.IBrightnessController;
import com.ixlalor.tv.alexa.IPowerController;
import com.ixlalor.tv.alexa.ISmarthomeService;
import com.ixlalor.tv.alexa.directive.BrightnessControllerInterface;
import com.ixlalor.tv.common.Logger;

import java.util.Objects;

public class BrightnessController extends BrightnessControllerInterface {

    private final String KEY_PICTURE_BACKLIGHT = "picture_backlight";

    public BrightnessController(Context context, Object arg) {
        super(context, arg);
    }

    @Override
    public boolean setBrightness(int target) {
        tryWakeUpSystem();
        boolean result = false;
        // Both bounds are inclusive. Out-of-range values are rejected, not clamped; only
        // adjustBrightness clamps.
        if (target >= 0 && target <= 100) {
            try {
                // A null controller makes requireNonNull throw. The catch turns that into result
                // false, which is then reported as INTERNAL_ERROR.
                result = Objects.requireNonNull(getBrightnessController()).setBrightness(target);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!result) {
                setErrorType("INTERNAL_ERROR");
                setErrorReason("TV's firmware should be upgrade to latest version");
            }
        } else {
            setErrorType("INVALID_VALUE");
            setErrorReason("Brightness should between 0 and 100, now it's " + target);
            result = false;
        }

        return result;
    }

    @Override
    public boolean adjustBrightness(int increment) {
        int oldValue = getBrightness();
        Logger.d("current brightness is " + oldValue);
        // Clamped to 0–100 before writing. For example, current 90 plus 25 gives 115, which is
        // written as 100, and 20 minus 30 is written as 0.
        int newValue = oldValue + increment;
        if (newValue < 0) {
            newValue = 0;
        } else if (newValue > 100) {
            newValue = 100;
        }
        return setBrightness(newValue);
    }

    @Override
    public int getBrightness() {
        // Falls back to 0 when the setting is absent, so an increment then counts up from 0.
        return Settings.Global.getInt(getApplicationContext().getContentResolver(), KEY_PICTURE_BACKLIGHT, 0);
    }

    private IBrightnessController getBrightnessController() {
        if (!(mArg instanceof AlexaService)) {
            return null;
        }

        try {
            AlexaService alexaService = (AlexaService) mArg;
            ISmarthomeService service = alexaService.getSmarthomeService();
            if (service != null) {
                return service.getBrightnessController();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Best effort only: a missing controller or a remote failure is printed and the directive goes
     * on anyway. Dreaming is ended before interactivity is checked.
     */
    private void tryWakeUpSystem() {
        IPowerController controller = getPowerController();
        if (controller == null) {
            return;
        }

        try {
            if (controller.isDreaming()) {
                controller.stopDreaming();
            }
            if (!controller.isInteractive()) {
                controller.wakeUp();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private IPowerController getPowerController() {
        if (!(mArg instanceof AlexaService)) {
            return null;
        }

        try {
            AlexaService alexaService = (AlexaService) mArg;
            ISmarthomeService service = alexaService.getSmarthomeService();
            if (service != null) {
                return service.getPowerController();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
