// Stand-in for the TV's inputs (TvInputManager, which Robolectric does not shadow).
package com.ixlalor.tv.stubs.tv;

import android.app.Application;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.tv.TvInputHardwareInfo;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the TV's inputs (Android's TvInputManager, which Robolectric does not shadow): the
 * MediaTek tuner inputs the app names (DTV .../HW0, ATV .../HW1), composite AV (.../HW2) and two HDMI
 * ports, built as the TV's input framework builds them (TvInputInfo.Builder with the hardware info).
 * Tests add both shadows to their @Config.
 */
public class TvInputs {
    private static Context sContext;

    /** Registers a TvInputManager for Context.TV_INPUT_SERVICE. */
    static void install(Application app) {
        sContext = app;
        shadowOf(app).setSystemService(Context.TV_INPUT_SERVICE, new TvInputManager(null, 0));
    }

    private static List<TvInputInfo> inputs(Context app) {
        List<TvInputInfo> inputs = new ArrayList<>();
        inputs.add(input(app, ".tuner.TunerInputService", 0, TvInputHardwareInfo.TV_INPUT_TYPE_TUNER, "DTV"));
        inputs.add(input(app, ".tuner.TunerInputService", 1, TvInputHardwareInfo.TV_INPUT_TYPE_TUNER, "ATV"));
        inputs.add(input(app, ".composite.CompositeInputService", 2, TvInputHardwareInfo.TV_INPUT_TYPE_COMPOSITE, "AV"));
        inputs.add(input(app, ".hdmi.HDMIInputService", 5, TvInputHardwareInfo.TV_INPUT_TYPE_HDMI, "HDMI 1"));
        inputs.add(input(app, ".hdmi.HDMIInputService", 6, TvInputHardwareInfo.TV_INPUT_TYPE_HDMI, "HDMI 2"));
        return inputs;
    }

    private static TvInputInfo input(Context context, String service, int hw, int type, String label) {
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "com.mediatek.tvinput";
        resolve.serviceInfo.name = "com.mediatek.tvinput" + service;
        TvInputHardwareInfo.Builder hardware = new TvInputHardwareInfo.Builder().deviceId(hw).type(type);
        if (type == TvInputHardwareInfo.TV_INPUT_TYPE_HDMI) {
            hardware.hdmiPortId(hw - 4);
        }
        return new TvInputInfo.Builder(context, resolve).setTvInputHardwareInfo(hardware.build())
                .setLabel(label).build();
    }

    @Implements(TvInputManager.class)
    public static class ShadowTvInputManager {
        @Implementation
        protected List<TvInputInfo> getTvInputList() {
            return inputs(sContext);
        }
    }

    /** The inputs' services have no tv-input meta-data here; the builder skips reading it. */
    @Implements(value = TvInputInfo.Builder.class, isInAndroidSdk = false)
    public static class ShadowTvInputInfoBuilder {
        @Implementation
        protected void parseServiceMetadata(int inputType) {
        }
    }
}
