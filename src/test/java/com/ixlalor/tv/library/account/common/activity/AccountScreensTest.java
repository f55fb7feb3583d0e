/*
 * Drives the account library's screens under Robolectric much as a user would. Each test starts an
 * AccountManager request, follows the Intent it launches to a screen, then types into fields and
 * clicks buttons. It waits through TestHosts.waitFor, which runs the main looper, until the test
 * gateway has answered. Before each test a fresh TV application is made, the shared gateway is
 * started or reused, permissions are granted and the host's service map is emptied. Results are
 * checked on the screens' views and in AccountManager's accounts, user data and auth tokens. The
 * small helpers at the end wrap findViewById for typing, clicking, visibility and text.
 */
package com.ixlalor.tv.library.account.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlalor.tv.account.AccountJobsTest;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.stubs.gateway.GatewayServer;
import com.ixlalor.tv.stubs.tv.TvHost;
import com.ixlalor.tv.testing.TestHosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The sign-in, register, reset-password, account and membership screens, driven as a user would,
 * against the gateway stand-in; AccountManager reaches the app's authenticator through the TV host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvHost.Accounts.class)
public class AccountScreensTest {
    /**
     * Account type passed to addAccount and used to list accounts; after a sign-in the tests
     * expect exactly one account of it and read index 0.
     */
    private static final String TYPE = "com.oneplustv.account";
    /**
     * Shared across tests: TestHosts.start hands back the same server once it runs, so users added
     * by earlier tests stay, and each test therefore signs up its own email.
     */
    private GatewayServer mGateway;
    private Application mApp;
    private AccountManager mAccounts;

    @Before
    public void newTv() throws Exception {
        mApp = AccountJobsTest.freshTv();
        // Starts the broker and the gateway only on the first call in the JVM, setting the
        // tv.gateway.url and tv.mqtt.broker system properties; later calls return the running
        // gateway.
        mGateway = TestHosts.start();
        // ACCOUNT_MANAGER: the authenticator's caller is the system's account manager service.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCOUNT_MANAGER);
        mAccounts = AccountManager.get(mApp);
        // A new TV runs none of the app's services yet (the host keeps them across tests).
        ((Map<?, ?>) ReflectionHelpers.getStaticField(TvHost.class, "sServices")).clear();
    }

    /**
     * A wrong password shows the error text and creates no account. The right password then
     * completes the future and adds the account. It also stores a token user-data value equal to
     * the cached "Full access" auth token. Afterwards the sign-in screen starts no other screen.
     */
    @Test
    public void addAccountSignsInWithTheRightPasswordOnly() throws Exception {
        mGateway.addUser("ann@example.com", "secret1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManagerFuture<Bundle> added = addAccount(caller, true);
        LoginActivity login = opened(caller, LoginActivity.class);

        type(login, R.id.login_account, "ann@example.com");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_submit);
        // waitFor runs the main looper between polls, so the gateway's answer posted back to the
        // UI thread gets delivered; it fails after 20 s.
        TestHosts.waitFor(() -> shown(login, R.id.login_error), 20);
        assertEquals("Account or password is wrong", text(login, R.id.login_error));
        assertEquals(0, mAccounts.getAccountsByType(TYPE).length);

        // Only the password is retyped; the account field keeps its earlier text.
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_submit);
        TestHosts.waitFor(added::isDone, 20);
        assertEquals("ann@example.com", added.getResult().getString(AccountManager.KEY_ACCOUNT_NAME));
        Account account = mAccounts.getAccountsByType(TYPE)[0];
        assertEquals("ann@example.com", account.name);
        // The token user data can arrive after the future is done, hence a separate wait.
        TestHosts.waitFor(() -> mAccounts.getUserData(account, "token") != null, 10);
        assertEquals(mAccounts.peekAuthToken(account, "Full access"), mAccounts.getUserData(account, "token"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Three wrong submissions still leave the picture-code field hidden. The fourth submission,
     * even with the right password, shows the field and adds no account. Only typing the picture
     * code completes the sign-in, and that hides the field again.
     */
    @Test
    public void afterThreeWrongPasswordsThePictureCodeIsAskedFirst() throws Exception {
        mGateway.addUser("gil@example.com", "secret1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManagerFuture<Bundle> added = addAccount(caller, true);
        LoginActivity login = opened(caller, LoginActivity.class);
        type(login, R.id.login_account, "gil@example.com");
        type(login, R.id.login_password, "wrong");
        for (int i = 0; i < 3; i++) {
            click(login, R.id.login_submit);
            // This wait passes as soon as the error view is visible, which it may already be from
            // the previous pass.
            TestHosts.waitFor(() -> shown(login, R.id.login_error), 20);
        }
        assertFalse(shown(login, R.id.login_image_code_layout));

        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_submit);
        TestHosts.waitFor(() -> shown(login, R.id.login_image_code_layout), 20);
        assertEquals(0, mAccounts.getAccountsByType(TYPE).length);
        // The gateway looks up the expected code by the ticket held in the activity's private
        // mImageCodeTicket field, read by reflection; renaming that field breaks this line.
        type(login, R.id.login_image_code, mGateway.imageCodeOf(ReflectionHelpers.getField(login, "mImageCodeTicket")));
        click(login, R.id.login_submit);
        TestHosts.waitFor(added::isDone, 20);
        assertEquals("gil@example.com", added.getResult().getString(AccountManager.KEY_ACCOUNT_NAME));
        assertFalse(shown(login, R.id.login_image_code_layout));
    }

    /**
     * The sign-in screen shows a QR code text, and the test confirms it at the gateway for an
     * existing user, as a phone would.
     */
    @Test
    public void qrCodeConfirmedOnAPhoneSignsIn() throws Exception {
        mGateway.addUser("fay@example.com", "secret1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManagerFuture<Bundle> added = addAccount(caller, true);
        LoginActivity login = opened(caller, LoginActivity.class);
        TestHosts.waitFor(() -> !text(login, R.id.login_qrcode).isEmpty(), 20);
        assertTrue(mGateway.confirmQrCode(text(login, R.id.login_qrcode), "fay@example.com"));
        // Idling the main looper with a 3 s window also runs tasks posted with a delay up to that,
        // which a plain idle would leave pending.
        TestHosts.waitFor(() -> {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return added.isDone();
        }, 20);
        assertEquals("fay@example.com", added.getResult().getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("fay@example.com", mAccounts.getAccountsByType(TYPE)[0].name);
    }

    /**
     * Registration: the mailed code leads to InputPwdActivity, where mismatched passwords show the
     * not-same error. Matching passwords create the account and start UserInfoActivity. Returning
     * RESULT_OK to the sign-in screen completes the first future. Reset: a second addAccount
     * reaches the same screen with pwd_reset set, and the new password ends it with RESULT_OK.
     * Closing the sign-in screen then cancels the second future.
     */
    @Test
    public void registerThenResetPasswordThroughInputPwdActivity() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManagerFuture<Bundle> added = addAccount(caller, true);
        LoginActivity login = opened(caller, LoginActivity.class);
        Intent register = codeToPasswordScreen(login, R.id.login_register, "bob@example.com");
        // The password screen is built from the Intent the sign-in screen started, so it receives
        // that Intent's extras such as account and pwd_reset.
        InputPwdActivity pwd = Robolectric.buildActivity(InputPwdActivity.class, register).setup().get();
        type(pwd, R.id.pwd1, "pass1");
        type(pwd, R.id.pwd2, "pass2");
        click(pwd, R.id.submit);
        assertTrue(shown(pwd, R.id.error_layout));
        assertEquals(pwd.getString(R.string.oneplus_account_pwd_confirmpwd_are_not_same), text(pwd, R.id.error_msg));

        type(pwd, R.id.pwd2, "pass1");
        click(pwd, R.id.submit);
        TestHosts.waitFor(pwd::isFinishing, 20);
        assertEquals("bob@example.com", mAccounts.getAccountsByType(TYPE)[0].name);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
        // Activities built separately by Robolectric do not pass results to each other, so the
        // result is handed back to the sign-in screen by hand.
        shadowOf(login).receiveResult(register, Activity.RESULT_OK, null);
        TestHosts.waitFor(added::isDone, 10);
        assertEquals("bob@example.com", added.getResult().getString(AccountManager.KEY_ACCOUNT_NAME));

        // The same caller is reused; opened() consumed the earlier started Intent, so the next one
        // read is this request's.
        AccountManagerFuture<Bundle> backedOut = addAccount(caller, true);
        LoginActivity again = opened(caller, LoginActivity.class);
        Intent reset = codeToPasswordScreen(again, R.id.login_reset_pwd, "bob@example.com");
        assertTrue(reset.getBooleanExtra("pwd_reset", false));
        InputPwdActivity resetPwd = Robolectric.buildActivity(InputPwdActivity.class, reset).setup().get();
        type(resetPwd, R.id.pwd1, "pass3");
        type(resetPwd, R.id.pwd2, "pass3");
        click(resetPwd, R.id.submit);
        TestHosts.waitFor(resetPwd::isFinishing, 20);
        assertEquals(Activity.RESULT_OK, shadowOf(resetPwd).getResultCode());
        // Back leaves the screen with no result (Robolectric's onBackPressed skips the activity's finish()).
        again.finish();
        TestHosts.waitFor(backedOut::isDone, 10);
        // The sign-in screen finished with no result, so the future reports a cancel instead of an
        // account.
        assertThrows(OperationCanceledException.class, backedOut::getResult);
    }

    /**
     * signIn with fromAuthSdk false returns the Intent that the sign-in screen started after
     * success, and the account screen is built from it.
     */
    @Test
    public void accountScreenShowsTheCardLinksTheTvAndSignsOut() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, signIn("carol.day@example.com", false))
                .setup().get();
        assertEquals("carol.day@example.com", text(info, R.id.account));
        // Initials come from the name part: carol.day gives CD.
        assertEquals("CD", info.findViewById(R.id.user_icon).getContentDescription());
        TestHosts.waitFor(() -> shown(info, R.id.rcc_card) && shown(info, R.id.lay_link_device), 20);
        assertEquals("TV membership", text(info, R.id.tv_rcc_title));
        assertEquals(info.getString(R.string.oneplus_account_rcc_link_device), text(info, R.id.btn_link_device));

        click(info, R.id.btn_link_device);
        // Each confirmation dialog is reached through ShadowDialog.getLatestDialog, so each click
        // must come right after the action that opens that dialog.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        TestHosts.waitFor(() -> text(info, R.id.btn_link_device).equals(info.getString(R.string.oneplus_account_rcc_device_linked)), 20);
        assertTrue(shown(info, R.id.tv_rcc_number));

        click(info, R.id.login_out);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        // Signing out finishes the screen, removes the account and starts the sign-in screen.
        TestHosts.waitFor(info::isFinishing, 20);
        assertEquals(0, mAccounts.getAccountsByType(TYPE).length);
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The rcc deep link resolves to RCCInfoActivity, which loads the page URL set in the
     * Settings.Global key. Its JsBridge getToken returns null after a page starts on another
     * origin. After a page starts on the set page's origin, it returns the account's stored token.
     */
    @Test
    public void membershipPageGivesTheTokenToItsOwnOriginOnly() throws Exception {
        signIn("dan@example.com", true);
        String page = mGateway.url() + "member/tv/landing";
        // Points the membership page at the test gateway, so the gateway's origin is the one the
        // bridge accepts.
        Settings.Global.putString(mApp.getContentResolver(), "account_sdk_rcc_h5_conf", page);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oneplus://com.ixlalor.tv.library.account/rccinfo"));
        assertEquals(RCCInfoActivity.class.getName(), mApp.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        ActivityController<RCCInfoActivity> screen = Robolectric.buildActivity(RCCInfoActivity.class, link).setup();
        RCCInfoActivity rcc = screen.get();
        WebView web = rcc.findViewById(R.id.rcc_info_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("JsBridge");
        // getToken is looked up and called by reflection on the bridge object's own class;
        // setAccessible lets the call go through even if that class is not public.
        Method getToken = bridge.getClass().getMethod("getToken");
        getToken.setAccessible(true);
        // onPageStarted is called directly on the WebViewClient, and the bridge's answer follows
        // the URL of the last page started.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/member", null);
        assertNull(getToken.invoke(bridge));
        shadowOf(web).getWebViewClient().onPageStarted(web, page + "?step=2", null);
        assertEquals(mAccounts.getUserData(mAccounts.getAccountsByType(TYPE)[0], "token"), getToken.invoke(bridge));
        // Back from another screen, the page is the one the user left.
        screen.pause().resume();
        // The same bridge object after pause and resume shows that the page and its interface were
        // kept, not rebuilt.
        assertSame(bridge, shadowOf(web).getJavascriptInterface("JsBridge"));
    }

    /**
     * The "Full access" token cached at sign-in is returned as the account's stored token. "Read
     * only", not cached, makes the authenticator refresh the stored token at the gateway. With the
     * gateway stopped, the answer is a KEY_INTENT that opens the sign-in screen.
     */
    @Test
    public void getAuthTokenForAnotherAppReturnsTheAccountsToken() throws Exception {
        signIn("eve@example.com", true);
        Account account = mAccounts.getAccountsByType(TYPE)[0];
        // No activity and no handler are given, so the result is only read back by polling the
        // future with waitFor.
        AccountManagerFuture<Bundle> token = mAccounts.getAuthToken(account, "Full access", new Bundle(), false, null, null);
        TestHosts.waitFor(token::isDone, 10);
        assertEquals("eve@example.com", token.getResult().getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(mAccounts.getUserData(account, "token"), token.getResult().getString(AccountManager.KEY_AUTHTOKEN));

        // No cached token: the account's stored token is refreshed at the gateway.
        AccountManagerFuture<Bundle> refreshed = mAccounts.getAuthToken(account, "Read only", new Bundle(), false, null, null);
        TestHosts.waitFor(refreshed::isDone, 20);
        assertEquals(mAccounts.getUserData(account, "token"), refreshed.getResult().getString(AccountManager.KEY_AUTHTOKEN));

        // The gateway cannot be reached: the caller is sent to sign in.
        int port = mGateway.port();
        mGateway.stop();
        try {
            AccountManagerFuture<Bundle> unreachable = mAccounts.getAuthToken(account, "Read only", new Bundle(), false, null, null);
            TestHosts.waitFor(unreachable::isDone, 20);
            Intent signIn = unreachable.getResult().getParcelable(AccountManager.KEY_INTENT);
            assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        } finally {
            // Puts a running server back into TestHosts' shared field, so later tests in this JVM
            // find the gateway at the same URL.
            ReflectionHelpers.setStaticField(TestHosts.class, "sGateway", GatewayServer.start(port));
        }
    }

    /** An app asks AccountManager for a new account of the type, as OnePlusAccount.startLogin does. */
    private AccountManagerFuture<Bundle> addAccount(Activity caller, boolean fromAuthSdk) {
        Bundle options = new Bundle();
        options.putBoolean("from_auth_sdk", fromAuthSdk);
        // Passing the caller activity makes AccountManager start the authenticator's Intent from
        // it, which opened() then picks up.
        return AccountManager.get(caller).addAccount(TYPE, "", null, options, caller, null, null);
    }

    /** The screen the activity opened, started as the user sees it. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
        // peek leaves the Intent queued; getNextStartedActivity below removes it, so a later call
        // sees only newer starts.
        TestHosts.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen's views exist and listeners are set
        // before typing.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Signs a new gateway user in on the sign-in screen; returns the account screen it opens, if any. */
    private Intent signIn(String email, boolean fromAuthSdk) throws Exception {
        // Every user signed in this way has the password secret1, and the email must not be known
        // to the gateway yet.
        mGateway.addUser(email, "secret1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManagerFuture<Bundle> added = addAccount(caller, fromAuthSdk);
        LoginActivity login = opened(caller, LoginActivity.class);
        type(login, R.id.login_account, email);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_submit);
        TestHosts.waitFor(added::isDone, 20);
        Account account = mAccounts.getAccountsByType(TYPE)[0];
        TestHosts.waitFor(() -> mAccounts.getUserData(account, "token") != null, 10);
        // Gives null when the sign-in screen started nothing afterwards.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Asks for the mailed code with the given button, types it and goes on to the password screen. */
    private Intent codeToPasswordScreen(LoginActivity login, int button, String email) throws Exception {
        type(login, R.id.login_account, email);
        click(login, button);
        TestHosts.waitFor(() -> shown(login, R.id.login_code_layout), 20);
        // lastCode reads the code the test gateway issued for the email, so no mail has to be
        // received.
        type(login, R.id.login_code, mGateway.lastCode(email));
        click(login, R.id.login_code_next);
        // Read without waiting, so the next button must start the password screen synchronously.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(email, next.getStringExtra("account"));
        return next;
    }

    /**
     * setText fires the field's text watchers but sends no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the click listener at once on the calling thread, which under
        // Robolectric is the main thread.
        activity.findViewById(id).performClick();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false, and a hidden parent is not
        // taken into account.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        // A missing id gives a NullPointerException and a non-TextView a ClassCastException,
        // failing the test at once.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
