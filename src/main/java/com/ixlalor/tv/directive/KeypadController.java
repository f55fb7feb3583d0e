/*
 * Turns a named keypad directive into an Android key code and injects it through the remote
 * key-event controller, reached from the AlexaService in mArg. Names are matched exactly and
 * case-sensitively. An unknown name is reported as INVALID_VALUE without waking the TV. For a
 * known key the TV is woken first and the key is then sent. Any failure to reach or call the
 * controller is recorded as INTERNAL_ERROR through the inherited error setters.
 */
package com.ixlalor.tv.directive;

import android.content.Context;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.ixlalor.tv.AlexaService;
import com.ixlalor.tv.alexa.IKeyEventController;
import com.ixlalor.tv.alexa.IPowerController;
import com.ixlalor.tv.alexa.ISmarthomeService;
import com.ixlalor.tv.alexa.directive.KeypadControllerInterface;
import com.ixlalor.tv.common.Logger;

public class KeypadController extends KeypadControllerInterface {

    public KeypadController(Context context, Object arg) {
        super(context, arg);
    }

    @Override
    public boolean sendKeyEvent(String keyName) {
        int keyCode;

        // A String switch compares with equals, so keyName must be non-null, and a lowercase name
        // such as "up" falls to default.
        switch (keyName) {
            case "UP": {
                //dpad up
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
                break;
            }
            case "DOWN": {
                //dpad down
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            }
            case "RIGHT": {
                //dpad right
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            }
            case "LEFT": {
                //dpad left
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            }
            case "SELECT": {
                //dpad center
                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                break;
            }
            case "PAGE_UP": {
                //page up
                keyCode = KeyEvent.KEYCODE_PAGE_UP;
                break;
            }
            case "PAGE_DOWN": {
                //page down
                keyCode = KeyEvent.KEYCODE_PAGE_DOWN;
                break;
            }
            case "INFO": {
                keyCode = KeyEvent.KEYCODE_INFO;
                break;
            }
            // Returns before tryWakeUpSystem, so a rejected key leaves the TV's power state
            // untouched.
            default:
                setErrorReason("Unknown keystorke [" + keyName + "]");
                setErrorType("INVALID_VALUE");
                Logger.d("Unknown keystorke [" + keyName + "]");
                return false;
        }
        Logger.d("sendKeyEvent " + keyCode);

        // Woken after validation and before sending, so the key is injected only once dreaming has
        // been ended and a wake-up requested.
        tryWakeUpSystem();

        IKeyEventController service = getKeyEventController();
        if (service != null) {
            try {
                service.sendKey(keyCode);
                // True means only that the remote call returned without an exception. It does not
                // confirm the key was handled.
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                setErrorType("INTERNAL_ERROR");
                setErrorReason("Exception " + e.getMessage());
            }
        } else {
            setErrorType("INTERNAL_ERROR");
            setErrorReason("Can't find IKeyEventController");
        }
        return false;
    }

    /**
     * Errors here are only printed, so a failed wake-up still lets the key be sent.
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

    /**
     * Null when mArg is not the AlexaService, when the smart-home service is unavailable, or when
     * the remote call fails. sendKeyEvent reports each of these as INTERNAL_ERROR.
     */
    private IKeyEventController getKeyEventController() {
        if (!(mArg instanceof AlexaService)) {
            return null;
        }

        try {
            AlexaService alexaService = (AlexaService) mArg;
            ISmarthomeService service = alexaService.getSmarthomeService();
            if (service != null) {
                return service.getKeyEventController();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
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
