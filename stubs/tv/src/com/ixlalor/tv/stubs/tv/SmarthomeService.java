// Stand-in for com.ixlalor.tv.remote's SmarthomeService (a device): the TV's power, channels, keys and brightness, in memory.
package com.ixlalor.tv.stubs.tv;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.ixlalor.tv.alexa.IBrightnessController;
import com.ixlalor.tv.alexa.IChannelController;
import com.ixlalor.tv.alexa.IKeyEventController;
import com.ixlalor.tv.alexa.IPowerController;
import com.ixlalor.tv.alexa.ISmarthomeService;
import com.ixlalor.tv.alexa.directive.model.ChannelModel;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for com.ixlalor.tv.remote/.smarthome.SmarthomeService, the TV's power, channel, key and
 * brightness service (a device). It keeps the TV's state in memory and prints each call. Power changes
 * turn the screen on/off as the TV does (PowerManager + SCREEN_ON/OFF); the brightness it is set to is
 * the TV's picture backlight setting (Settings.Global "picture_backlight").
 */
public class SmarthomeService extends ISmarthomeService.Stub {
    public static final ComponentName COMPONENT =
            new ComponentName("com.ixlalor.tv.remote", "com.ixlalor.tv.remote.smarthome.SmarthomeService");

    public volatile boolean interactive = true;
    public volatile boolean dreaming;
    public final List<ChannelModel> channels = new ArrayList<>(List.of(
            new ChannelModel("11", "1", "BBC One", "BBC"),
            new ChannelModel("12", "2", "BBC Two", "BBC"),
            new ChannelModel("15", "5", "Channel 5", "C5")));
    public volatile ChannelModel current = channels.get(0);
    public volatile int lastKey = -1;
    public volatile int brightness = -1;
    private final Context mContext;

    private SmarthomeService(Context context) {
        mContext = context;
    }

    /** Makes bindService of {@link #COMPONENT} reach a new stand-in, and gives the TV its inputs. */
    public static SmarthomeService install(Application app) {
        SmarthomeService tv = new SmarthomeService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(COMPONENT), COMPONENT, tv);
        TvInputs.install(app);
        return tv;
    }

    private static void print(String call) {
        System.out.println("[tv] " + call);
    }

    /** The screen turns on or off, as the TV's power button does it. */
    public void setScreen(boolean on) {
        interactive = on;
        shadowOf((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        mContext.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public IPowerController getPowerController() {
        return mPower;
    }

    @Override
    public IChannelController getChannelController() {
        return mChannel;
    }

    @Override
    public IBrightnessController getBrightnessController() {
        return mBrightness;
    }

    @Override
    public IKeyEventController getKeyEventController() {
        return mKey;
    }

    private final IPowerController mPower = new IPowerController.Stub() {
        @Override
        public boolean isDreaming() {
            print("isDreaming " + dreaming);
            return dreaming;
        }

        @Override
        public void stopDreaming() {
            print("stopDreaming");
            dreaming = false;
        }

        @Override
        public boolean isInteractive() {
            print("isInteractive " + interactive);
            return interactive;
        }

        @Override
        public boolean wakeUp() {
            print("wakeUp");
            setScreen(true);
            return true;
        }

        @Override
        public boolean goToSleep() {
            print("goToSleep");
            setScreen(false);
            return true;
        }
    };

    private final IChannelController mChannel = new IChannelController.Stub() {
        @Override
        public ChannelModel getCurrentChannel() {
            print("getCurrentChannel " + current);
            return current;
        }

        @Override
        public List<ChannelModel> getChannelList() {
            print("getChannelList " + channels);
            return channels;
        }
    };

    private final IKeyEventController mKey = new IKeyEventController.Stub() {
        @Override
        public void sendKey(int keyCode) {
            print("sendKey " + keyCode);
            lastKey = keyCode;
        }
    };

    private final IBrightnessController mBrightness = new IBrightnessController.Stub() {
        @Override
        public boolean setBrightness(int value) {
            print("setBrightness " + value);
            brightness = value;
            return Settings.Global.putInt(mContext.getContentResolver(), "picture_backlight", value);
        }
    };
}
