/*
 * Launches MainActivity in Robolectric with the TV host shadows and checks three start-up paths.
 * Signed in, the notice and every skill hint appear. With no account, the sign-in screen opens,
 * and backing out of it finishes MainActivity. With READ_PHONE_STATE refused, a dialog tagged
 * "auth" offers to ask again or to close. Each test grants the install-time permissions first, and
 * the tests differ in whether READ_PHONE_STATE is granted as well.
 */
package com.ixlalor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.ixlalor.tv.account.AccountJobsTest;
import com.ixlalor.tv.alexa.R;
import com.ixlalor.tv.library.account.common.activity.LoginActivity;
import com.ixlalor.tv.stubs.tv.SmarthomeService;
import com.ixlalor.tv.stubs.tv.TvHost;
import com.ixlalor.tv.testing.TestHosts;
import com.ixlalor.tv.ui.AuthDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** MainActivity launched as the TV launches it, with the TV's host running its services (TvHost). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TvHost.Services.class, TvHost.Accounts.class, TvHost.Packages.class, TvHost.Activities.class})
public class MainActivityTest {
    // These permissions are granted when the app is installed, so granting them directly matches
    // an installed app and leaves the runtime requests to MainActivity.
    private static final String[] INSTALL_TIME = {Manifest.permission.INTERNET,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.FOREGROUND_SERVICE};

    @Test
    public void launchSignedInBindsAlexaServiceAndShowsTheHintsOfItsSkills() throws Exception {
        // freshTv resets the static singletons and initializes the account code, so an earlier
        // test's sign-in cannot leak into this one.
        Application app = AccountJobsTest.freshTv();
        shadowOf(app).grantPermissions(INSTALL_TIME);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SmarthomeService.install(app);
        AccountJobsTest.signIn(app, "hints@example.com", "secret-h");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView notice = main.findViewById(R.id.alexa_notice);
        // runFor advances the main looper until the notice is shown and fails after 30 seconds of
        // wall time.
        runFor(() -> notice.isShown(), 30);

        // The expected text is the alexa_notice format filled with four fragments joined in the
        // order volume, inputs, channels, power; changing that order or that set breaks the match.
        assertEquals(main.getString(R.string.alexa_notice, main.getString(R.string.alexa_notice_volume)
                + main.getString(R.string.alexa_notice_inputs) + main.getString(R.string.alexa_notice_channels)
                + main.getString(R.string.alexa_notice_power)), notice.getText().toString());
        for (int hint : new int[]{R.id.alexa_setvolume, R.id.alexa_mute, R.id.alexa_change_input,
                R.id.alexa_next_channel, R.id.alexa_turnoff}) {
            assertTrue(main.findViewById(hint).isShown());
        }
    }

    @Test
    public void backingOutOfTheSignInScreenClosesMainActivity() throws Exception {
        Application app = AccountJobsTest.freshTv();
        shadowOf(app).grantPermissions(INSTALL_TIME);
        // READ_PHONE_STATE granted; ACCOUNT_MANAGER is the system's, which calls the authenticator.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCOUNT_MANAGER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent[] signIn = new Intent[1];
        // Each getNextStartedActivity call removes one intent from the queue, so the first
        // non-null one is captured in the array and checked, for up to 10 seconds.
        TestHosts.waitFor(() -> (signIn[0] = shadowOf(app).getNextStartedActivity()) != null, 10);
        assertEquals(LoginActivity.class.getName(), signIn[0].getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, signIn[0]).setup().get().onBackPressed();

        TestHosts.waitFor(main::isFinishing, 10);
    }

    @Test
    public void refusedPermissionShowsTheDialogReapplyAsksAgainCancelCloses() throws Exception {
        // This test skips freshTv and does not grant READ_PHONE_STATE, so MainActivity has to
        // request it at run time.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(INSTALL_TIME);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.PermissionsRequest asked = refuse(main);
        Dialog dialog = dialog(main);
        // Reapply must start a new request, which is why the second request must not be the same
        // object as the first.
        dialog.findViewById(R.id.auth_dialog_reapply).performClick();
        ShadowActivity.PermissionsRequest askedAgain = refuse(main);
        assertNotSame(asked, askedAgain);

        dialog(main).findViewById(R.id.auth_dialog_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    /** Waits for MainActivity's delayed request; the user refuses READ_PHONE_STATE on the system's prompt. */
    private static ShadowActivity.PermissionsRequest refuse(MainActivity main) {
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        // If nothing was requested within that second, asked is null and the lines after it throw.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Only READ_PHONE_STATE is denied, and any other permission in the same request is
            // reported as granted, e.g. {READ_PHONE_STATE, X} gives {DENIED, GRANTED}.
            results[i] = asked.requestedPermissions[i].equals(Manifest.permission.READ_PHONE_STATE)
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // The answer is delivered through the activity-result key the framework uses for
        // permission requests, with the real request code, so the activity's permission callback
        // receives these names and results.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowMainLooper().idle();
        return asked;
    }

    private static Dialog dialog(MainActivity main) {
        // Each assert fails if the "auth" fragment is missing, of another class, or not showing
        // its dialog.
        DialogFragment auth = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("auth");
        assertTrue(auth instanceof AuthDialogFragment);
        assertTrue(auth.getDialog().isShowing());
        return auth.getDialog();
    }

    /** Runs the main looper on its clock, a tenth of a second at a time, until the condition holds. */
    private static void runFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline is wall-clock time, while each step moves the looper's clock by 100 ms; the
        // 20 ms sleep gives background threads real time to post their results.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out after " + seconds + " s", System.currentTimeMillis() < end);
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
