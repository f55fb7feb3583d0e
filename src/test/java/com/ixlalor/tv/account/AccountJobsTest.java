/*
 * Runs each account job end to end in Robolectric against the hosts TestHosts starts: sign-in,
 * token refresh by SyncService, logout with AlexaService dropping and recreating its client, the
 * service's skill report, and the account provider's caller checks. freshTv and signIn are shared
 * setup that MainActivityTest calls too. Calls turns any callback interface into a recorder that
 * the tests poll. Static singletons outlive each Robolectric test, so every test starts with
 * freshTv.
 */
package com.ixlalor.tv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.ixlalor.tv.AlexaService;
import com.ixlalor.tv.alexa.AlexaInterface;
import com.ixlalor.tv.alexa.IAlexaInterface;
import com.ixlalor.tv.library.account.broadcast.AccountBroadcastUtil;
import com.ixlalor.tv.library.account.callback.ILoginCallback;
import com.ixlalor.tv.library.account.device.DeviceUtil;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.partner.eros.ErosDataApi;
import com.ixlalor.tv.library.account.partner.eros.provider.ErosProvider;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.persist.credentials.AccountStore;
import com.ixlalor.tv.library.account.retrofit.ClientApi;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;
import com.ixlalor.tv.library.account.util.PreferenceUtil;
import com.ixlalor.tv.stubs.tv.SmarthomeService;
import com.ixlalor.tv.testing.TestHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The account jobs, each from its start, against the gateway stand-in and mosquitto. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The account type that signIn adds under and that the logout test counts to check that no
     * account is left.
     */
    private static final String TYPE = "com.oneplustv.account";
    private static final Uri ACCOUNT_URI = Uri.parse("content://com.oneplustv.account.provider/account");

    /**
     * A new TV: the app installed as a system app, its own ANDROID_ID, and the app's process singletons
     * dropped (Robolectric gives each test a new Application but keeps static state), then
     * OnePlusAccount.init as AlexaService and MainActivity call it.
     */
    public static Application freshTv() throws Exception {
        TestHosts.start();
        Application app = RuntimeEnvironment.getApplication();
        // Marks the app as a system app both in the package manager's copy and in the
        // application's own ApplicationInfo, so a check against either one sees the flag.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        // A new random ANDROID_ID on every call makes each test's TV look like a different device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        // The account singleton is replaced with a new instance so that init runs on it below, and
        // the other three singletons are set to null so the previous test's data is gone.
        ReflectionHelpers.setStaticField(OnePlusAccount.class, "sOnePlusAccount", new OnePlusAccount());
        ReflectionHelpers.setStaticField(DataPersistenceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AccountStore.class, "instance", null);
        ReflectionHelpers.setStaticField(ErosProvider.class, "instance", null);
        OnePlusAccount.getInstance().init(app);
        return app;
    }

    /** Signs in as the sign-in screen does: gateway login, the account added, its data persisted. */
    public static LoginData signIn(Context context, String email, String password) throws Exception {
        // Registers the user on the test host first, so a gateway login with these credentials can
        // succeed.
        TestHosts.start().addUser(email, password);
        Calls calls = new Calls();
        // Login is asynchronous, so a recorder stands in as the callback and the test waits for
        // onComplete before reading onLogin.
        ClientApi.getInstance(context).loginByGateway(params("account", email, "password", password),
                calls.of(ILoginCallback.class));
        calls.await("onComplete");
        // This takes the first argument of the last onLogin call; if onLogin never came, last
        // returns null and the line throws.
        LoginData data = ((LoginResponse) calls.last("onLogin")[0]).getData();
        AccountManager.get(context).addAccountExplicitly(new Account(email, TYPE), password, null);
        DataPersistenceManager.getInstance().persist(data);
        // Waits up to 10 s until the account code reports the login token as its access token,
        // which shows the persisted data has been taken up.
        TestHosts.waitFor(() -> data.getToken().equals(OnePlusAccount.getInstance().getAccessToken()), 10);
        return data;
    }

    /**
     * Pairs alternate arguments as key and value, e.g. ("a", 1, "b", 2) gives {a=1, b=2}. Keys
     * must be Strings, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    public static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** Any callback interface, recording each call with its arguments. */
    public static class Calls {
        /**
         * A copy-on-write list, so callbacks on other threads can append while the test iterates
         * it.
         */
        public final List<Object[]> calls = new CopyOnWriteArrayList<>();

        public <T> T of(Class<T> type) {
            // The handler records every interface call and returns null, so it only suits methods
            // returning void or an object; a primitive return type would throw.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                // equals, hashCode and toString are answered by identity and by the interface's
                // simple name, and are not recorded, so logging or collections add no false calls.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
                }
                // Each record is {method name, arguments...}; a call with no arguments has null
                // args and is stored as its name alone.
                Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                call[0] = method.getName();
                if (args != null) {
                    System.arraycopy(args, 0, call, 1, args.length);
                }
                calls.add(call);
                return null;
            }));
        }

        /** The arguments of the last call of that name (with that many arguments, if given). */
        public Object[] last(String name, int... argCount) {
            // Scans from newest to oldest, so the latest match wins; argCount is compared with the
            // record length minus one, e.g. last("onLogin", 1) skips a two-argument onLogin.
            for (int i = calls.size() - 1; i >= 0; i--) {
                Object[] call = calls.get(i);
                if (call[0].equals(name) && (argCount.length == 0 || call.length - 1 == argCount[0])) {
                    // Returns a copy without the name, so changing the result leaves the record as
                    // it was.
                    return Arrays.copyOfRange(call, 1, call.length);
                }
            }
            return null;
        }

        public void await(String name) throws InterruptedException {
            TestHosts.waitFor(() -> last(name) != null, 30);
        }
    }

    @Test
    public void gatewayLoginDataStoredSignsTheTvIn() throws Exception {
        Application app = freshTv();
        assertFalse(OnePlusAccount.getInstance().isLogin());

        signIn(app, "owner@example.com", "secret-1");

        assertTrue(OnePlusAccount.getInstance().isLogin());
        assertFalse(DeviceUtil.getUUID().isEmpty());
        // The persisted uuid field must equal the device id that DeviceUtil reports.
        assertEquals(DeviceUtil.getUUID(), OnePlusAccount.getInstance().getAccountField("uuid"));
    }

    @Test
    public void syncServiceRefreshesTheStoredToken() throws Exception {
        Application app = freshTv();
        LoginData login = signIn(app, "sync@example.com", "secret-2");
        // Setting expireTime to 1 makes the stored token look expired; the test then expects
        // SyncService to be started within two seconds of main-looper time.
        DataPersistenceManager.getInstance().setAccountField("expireTime", "1");

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the intent service is built from
        // the captured intent and its handler is run directly.
        Robolectric.buildIntentService(SyncService.class, started).create().handleIntent();

        // The refresh completes asynchronously, so the test polls until expireTime is no longer
        // the forced value.
        TestHosts.waitFor(() -> !"1".equals(OnePlusAccount.getInstance().getAccountField("expireTime")), 20);
        String expireTime = OnePlusAccount.getInstance().getAccountField("expireTime");
        assertTrue(Long.parseLong(expireTime) > System.currentTimeMillis());
        // The new expiry is in the future and is copied to tokenExpire, while the token stays the
        // login token both in the account data and in the shared preference.
        assertEquals(expireTime, OnePlusAccount.getInstance().getAccountField("tokenExpire"));
        assertEquals(login.getToken(), OnePlusAccount.getInstance().getAccessToken());
        assertEquals(login.getToken(), PreferenceUtil.getAuthToken());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> AccountBroadcastUtil.ACTION_ACCOUNT_STATE_CHANGED.equals(i.getAction())));
    }

    @Test
    public void logoutClearsTheAccountsAndAlexaServiceStopsAlexa() throws Exception {
        Application app = freshTv();
        signIn(app, "leaving@example.com", "secret-3");
        ServiceController<AlexaService> service;
        // The subscription is opened before the service starts so its first report is caught, and
        // the try closes it once that report arrives.
        try (TestHosts.Cloud cloud = new TestHosts.Cloud("oneplus/smarthome/TV/events/#")) {
            service = Robolectric.buildService(AlexaService.class).create().startCommand(0, 1);
            cloud.next("/AddOrUpdateReport/" + DeviceUtil.getUUID(), 30);
        }
        AlexaInterface alexa = ReflectionHelpers.getField(service.get(), "mAlexa");
        assertTrue(alexa.isRunning());

        AtomicBoolean loggedOut = new AtomicBoolean();
        // logout reports completion through its callback, so the flag set there is polled for up
        // to 30 s.
        OnePlusAccount.getInstance().logout(() -> loggedOut.set(true));
        TestHosts.waitFor(loggedOut::get, 30);

        assertFalse(OnePlusAccount.getInstance().isLogin());
        assertEquals(0, AccountManager.get(app).getAccountsByType(TYPE).length);
        // AlexaService looks at the account again 10 s after ACCOUNT_LOGOUT.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The service has dropped its client reference, and the old client has to stop within 10 s
        // after that.
        assertNull(ReflectionHelpers.getField(service.get(), "mAlexa"));
        TestHosts.waitFor(() -> !alexa.isRunning(), 10);

        // Signed in again (MainActivity starts the service), the new client alone answers a directive.
        signIn(app, "leaving@example.com", "secret-3");
        // Start id 2, because this is the second start of the same service instance.
        service.startCommand(0, 2);
        // The new client counts as ready once its mEventManager field is set, and only then is a
        // directive published.
        TestHosts.waitFor(() -> {
            AlexaInterface again = ReflectionHelpers.getField(service.get(), "mAlexa");
            return again != null && ReflectionHelpers.getField(again, "mEventManager") != null;
        }, 30);
        try (TestHosts.Cloud cloud = new TestHosts.Cloud("oneplus/smarthome/TV/events/#")) {
            String sn = DeviceUtil.getUUID();
            cloud.publish("oneplus/smarthome/TV/directives/" + sn + "/Speaker", "{\"directive\":{\"header\":{"
                    + "\"namespace\":\"SmartHome.Speaker\",\"name\":\"SetMute\",\"messageId\":\"m-1\","
                    + "\"payloadVersion\":\"1\",\"correlationToken\":\"c-1\"},\"payload\":{\"mute\":true}}}");
            assertTrue(cloud.next("/SpeakerResponse/" + sn, 10).contains("\"SetMute.Response\""));
            // A second response within 3 s would mean the old client answered too, so next is
            // expected to time out with an AssertionError.
            assertThrows(AssertionError.class, () -> cloud.next("/SpeakerResponse/" + sn, 3));
        }
    }

    @Test
    public void signedInAlexaServiceConnectsAlexaAndReportsItsSkills() throws Exception {
        Application app = freshTv();
        SmarthomeService.install(app);
        signIn(app, "viewer@example.com", "secret-4");
        try (TestHosts.Cloud cloud = new TestHosts.Cloud("oneplus/smarthome/TV/events/#")) {
            ServiceController<AlexaService> service = Robolectric.buildService(AlexaService.class).create().startCommand(0, 1);

            // Alexa fetched its MQTT credentials, connected as this TV and sent its AddReport.
            assertTrue(cloud.next("/AddOrUpdateReport/" + DeviceUtil.getUUID(), 30).contains("AddReport"));

            // Binds through onBind directly and wraps the binder as the AIDL interface, as a
            // client in the same process would.
            IAlexaInterface binder = IAlexaInterface.Stub.asInterface(service.get().onBind(new Intent(app, AlexaService.class)));
            // Idles the main looper so that work posted by the bind runs before the skills are
            // read.
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList("Speaker", "InputController", "ChannelController", "PowerController"),
                    binder.getSupportedSkills());
        }
    }

    @Test
    public void providerServesWhitelistedCallersAndRefusesOthers() throws Exception {
        Application app = freshTv();
        ContentResolver resolver = app.getContentResolver();
        ContentProvider provider;
        // Only the local provider object is needed, to set its calling package, and the client is
        // closed afterwards.
        try (ContentProviderClient client = resolver.acquireContentProviderClient(ACCOUNT_URI)) {
            provider = client.getLocalContentProvider();
        }
        // Calls now appear to come from the launcher package, which the provider has to let
        // through.
        shadowOf(provider).setCallingPackage("com.ixlalor.tv.launcher");

        ContentValues account = new ContentValues();
        account.put("email", "owner@example.com");
        account.put("userName", "Owner");
        assertNotNull(resolver.insert(ACCOUNT_URI, account));
        Cursor read;
        try (Cursor cursor = resolver.query(ACCOUNT_URI, new String[]{"userName", "encodeUserName"},
                "email=?", new String[]{"owner@example.com"}, null)) {
            assertTrue(cursor.moveToFirst());
            // Column 1 is encodeUserName, which the test expects to read back as the inserted
            // plain name.
            assertEquals("Owner", cursor.getString(1));
            // The caller's observer on the cursor hears of a change; closing the cursor closes the database's.
            AtomicBoolean changed = new AtomicBoolean();
            cursor.registerContentObserver(new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    changed.set(true);
                }
            });
            account.put("userName", "Owner 2");
            assertEquals(1, resolver.update(ACCOUNT_URI, account, "email=?", new String[]{"owner@example.com"}));
            // Idles the main looper so that the change notification reaches the observer before
            // the flag is checked.
            ShadowLooper.idleMainLooper();
            assertTrue(changed.get());
            // The resolver returns a wrapper, so its inner field named cursor is read to check
            // that closing the wrapper closed the inner cursor too.
            read = ReflectionHelpers.getField(cursor, "cursor");
        }
        assertTrue(read.isClosed());

        ErosDataApi eros = ErosDataApi.getInstance(app);
        eros.saveData("dsn-1", "eros-token", "eros-secret", "{\"isVip\":1,\"isAccessVip\":0,\"expires\":1700000000000}");
        // A second save for the same DSN wins: the token and the access-VIP flag read back from
        // it, and expires is parsed from the JSON into a long.
        eros.saveData("dsn-1", "eros-token-2", "eros-secret", "{\"isVip\":1,\"isAccessVip\":1,\"expires\":1700000000000}");
        assertEquals("dsn-1", eros.getDSN());
        assertEquals("eros-token-2", eros.getToken());
        assertEquals(1, eros.getIsAccessVip());
        assertEquals(1700000000000L, eros.getExpires());

        // For a package outside the list every operation refuses: query and insert return null,
        // delete returns -1, and eros reads no DSN.
        shadowOf(provider).setCallingPackage("com.example.other");
        assertNull(resolver.query(ACCOUNT_URI, null, null, null, null));
        assertEquals("", eros.getDSN());
        assertNull(resolver.insert(ACCOUNT_URI, account));
        assertEquals(-1, resolver.delete(ACCOUNT_URI, null, null));
    }
}
