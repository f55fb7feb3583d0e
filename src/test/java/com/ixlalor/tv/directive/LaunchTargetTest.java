/*
 * Covers the Launcher namespace's LaunchTarget directive for three kinds of target. An installed
 * app is started at its component with its params as extras, a shortcut opens the home screen, and
 * an app that is not installed gets an UNINSTALLED_APPLICATION error and a store page for its
 * package.
 */
package com.ixlalor.tv.directive;

import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixlalor.tv.directive.SignedInTv.errorType;
import static com.ixlalor.tv.directive.SignedInTv.name;
import static com.ixlalor.tv.directive.SignedInTv.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTargetTest {
    @Test
    public void launchTargetStartsAnAppOrAShortcutAndSendsAMissingAppToTheStore() throws Exception {
        try (SignedInTv tv = new SignedInTv()) {
            ComponentName netflix = new ComponentName("com.netflix.ninja", "com.netflix.ninja.MainActivity");
            // The activity is registered with the package manager so the launch resolves; without
            // it this target would take the uninstalled path.
            shadowOf(tv.app.getPackageManager()).addActivityIfNotPresent(netflix);
            // Each object in params becomes string extras on the intent, so {"source":"alexa"}
            // arrives as extra "source" = "alexa".
            JsonObject reply = tv.send("Launcher", "LaunchTarget", "{\"target\":{\"name\":\"Netflix\","
                    + "\"package\":\"com.netflix.ninja\",\"class\":\"com.netflix.ninja.MainActivity\",\"type\":\"app\","
                    + "\"params\":[{\"source\":\"alexa\"}]}}");
            assertEquals("LaunchTarget.Response", name(reply));
            // The reply echoes the request under a LaunchTarget property, with the target's name
            // inside.
            assertEquals("Netflix", value(reply, "LaunchTarget").getAsJsonObject()
                    .getAsJsonObject("target").get("name").getAsString());
            Intent started = tv.nextActivity();
            assertEquals(netflix, started.getComponent());
            assertEquals("alexa", started.getStringExtra("source"));

            // A shortcut target needs no package or class; "Home" starts an intent carrying
            // CATEGORY_HOME.
            reply = tv.send("Launcher", "LaunchTarget", "{\"target\":{\"name\":\"Home\",\"type\":\"shortcut\"}}");
            assertEquals("LaunchTarget.Response", name(reply));
            assertTrue(tv.nextActivity().hasCategory(Intent.CATEGORY_HOME));

            reply = tv.send("Launcher", "LaunchTarget", "{\"target\":{\"name\":\"YouTube\",\"package\":"
                    + "\"com.google.android.youtube.tv\",\"class\":\"com.google.android.apps.youtube.tv.Shell\",\"type\":\"app\"}}");
            assertEquals("ErrorResponse", name(reply));
            assertEquals("UNINSTALLED_APPLICATION", errorType(reply));
            assertEquals("market://details?id=com.google.android.youtube.tv", tv.nextActivity().getDataString());
        }
    }
}
