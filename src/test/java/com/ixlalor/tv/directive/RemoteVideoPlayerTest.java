/*
 * Tests the RemoteVideoPlayer searches, whose delivery depends on whether the launcher store app
 * is installed. Without it both searches fail with INTERNAL_ERROR and a store link is opened, even
 * when that link cannot be opened. With the store installed, SearchAndPlay is sent as a broadcast,
 * and SearchAndDisplayResults starts an activity in the store package, both carrying the search as
 * a "data" extra.
 */
package com.ixlalor.tv.directive;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ixlalor.tv.directive.SignedInTv.errorType;
import static com.ixlalor.tv.directive.SignedInTv.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteVideoPlayerTest {
    /**
     * One video entity, whose value "Titanic" is looked for in the "data" extra of each forwarded
     * search.
     */
    private static final String SEARCH = "{\"entities\":[{\"type\":\"Video\",\"value\":\"Titanic\"}]}";

    @Test
    public void searchesGoToTheLauncherStoreAppWhenItIsInstalled() throws Exception {
        try (SignedInTv tv = new SignedInTv()) {
            // No store package is installed yet, so the search is answered with INTERNAL_ERROR and
            // the store's market page is opened.
            JsonObject reply = tv.send("RemoteVideoPlayer", "SearchAndPlay", SEARCH);
            assertEquals("ErrorResponse", name(reply));
            assertEquals("INTERNAL_ERROR", errorType(reply));
            assertEquals("market://details?id=com.ixlalor.tv.launcher.appstore", tv.nextActivity().getDataString());
            // With no store app to open the link either, the search still gets its error.
            shadowOf(tv.app).checkActivities(true);
            reply = tv.send("RemoteVideoPlayer", "SearchAndPlay", SEARCH);
            assertEquals("INTERNAL_ERROR", errorType(reply));
            // Restored so that the later starts in this test are recorded instead of failing
            // because no activity resolves.
            shadowOf(tv.app).checkActivities(false);

            // A package with the store's name is installed with a long version code; from then on
            // the searches are handed to it instead of failing.
            PackageInfo store = new PackageInfo();
            store.packageName = "com.ixlalor.tv.launcher.appstore";
            store.setLongVersionCode(600);
            shadowOf(tv.app.getPackageManager()).installPackage(store);
            reply = tv.send("RemoteVideoPlayer", "SearchAndPlay", SEARCH);
            assertEquals("SearchAndPlay.Response", name(reply));
            // Only the last broadcast is checked, because earlier broadcasts from the service may
            // also be in the list.
            List<Intent> broadcasts = shadowOf(tv.app).getBroadcastIntents();
            Intent play = broadcasts.get(broadcasts.size() - 1);
            assertEquals("com.ixlalor.tv.launcher.alexa_search_play", play.getAction());
            assertTrue(play.getStringExtra("data").contains("Titanic"));

            reply = tv.send("RemoteVideoPlayer", "SearchAndDisplayResults", SEARCH);
            assertEquals("SearchAndDisplayResults.Response", name(reply));
            // Display results start an activity rather than a broadcast, pinned to the store
            // package with its own action.
            Intent display = tv.nextActivity();
            assertEquals("com.ixlalor.tv.launcher.alexa_search_display", display.getAction());
            assertEquals("com.ixlalor.tv.launcher.appstore", display.getPackage());
            assertTrue(display.getStringExtra("data").contains("Titanic"));
        }
    }
}
