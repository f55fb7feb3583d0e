/*
 * Checks that changes made on the TV itself are published without any directive: turning the
 * screen off and on sends ChangeReport events with the power state, and renaming the device sends
 * an UpdateReport. Each wait skips events that do not match, so other reports published meanwhile
 * are tolerated.
 */
package com.ixlalor.tv.directive;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixlalor.tv.directive.SignedInTv.name;
import static com.ixlalor.tv.directive.SignedInTv.value;

@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {
    @Test
    public void screenAndDeviceNameChangesAreReported() throws Exception {
        try (SignedInTv tv = new SignedInTv()) {
            tv.tv.setScreen(false);
            tv.next("ChangeReport", e -> "\"OFF\"".equals(String.valueOf(value(e, "powerState"))));
            tv.tv.setScreen(true);
            tv.next("ChangeReport", e -> "\"ON\"".equals(String.valueOf(value(e, "powerState"))));

            // Writing DEVICE_NAME in the global settings is enough; the new name must come back as
            // the endpoint's friendlyName in an UpdateReport.
            Settings.Global.putString(tv.app.getContentResolver(), Settings.Global.DEVICE_NAME, "Living Room TV");
            tv.next("AddOrUpdateReport", e -> name(e).equals("UpdateReport") && e.getAsJsonObject("payload")
                    .getAsJsonObject("endpoint").get("friendlyName").getAsString().equals("Living Room TV"));
        }
    }
}
