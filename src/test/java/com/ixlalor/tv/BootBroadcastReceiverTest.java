/*
 * Checks that a boot-completed broadcast makes the app start AlexaService, and that the service,
 * once created and started, runs in the foreground with notification id 1.
 */
package com.ixlalor.tv;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {
    @Test
    public void bootCompletedStartsAlexaServiceInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered through the main looper, so it is idled before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService returns null if nothing was started, and the line after it then
        // throws.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlexaService.class.getName(), start.getComponent().getClassName());
        // The host runs the service it was asked to start.
        AlexaService service = Robolectric.buildService(AlexaService.class, start).create().startCommand(0, 1).get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
    }
}
