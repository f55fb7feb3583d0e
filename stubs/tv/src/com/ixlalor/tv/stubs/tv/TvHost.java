// Stand-in for the TV's system services that Robolectric leaves out (services, account manager, permissions, Back).
package com.ixlalor.tv.stubs.tv;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.IAccountManager;
import android.accounts.IAccountManagerResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stands in for the TV's system services where Robolectric leaves them out, as shadows the console and
 * tests add to their @Config:
 * Services - the activity manager runs the app's own started and bound services (one instance each:
 * onCreate, onStartCommand, onBind; onDestroy after stopSelf); other apps' services go on to
 * Robolectric, where their stand-ins are bound (SmarthomeService.install).
 * Accounts - the account manager service: AccountManager's own addAccount and getAuthToken code reach
 * the app's authenticator (its service's binder) and get its answer back.
 * Packages - the package manager answers for the app's permissions what it was granted (Robolectric
 * counts every permission the manifest asks for as granted).
 * Activities - back reaches the activity's own finish() (Robolectric's onBackPressed skips it).
 */
public final class TvHost {
    private static final Map<ComponentName, ServiceController<? extends Service>> sServices = new HashMap<>();
    /** The account manager service's binder thread: authenticators may block there. */
    private static final ExecutorService sBinderThread = Executors.newSingleThreadExecutor();
    /**
     * One counter is shared by all services and is never cleared by reset, so one service's start
     * ids need not run 1, 2, 3. On Android, each service counts its own start ids.
     */
    private static int sStartId;

    private TvHost() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The app's own service an intent names, or null for other apps' services. */
    static ComponentName own(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
            cn = info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return cn != null && cn.getPackageName().equals(app().getPackageName()) ? cn : null;
    }

    /** The running instance of the app's service, created on first use. */
    static Service service(ComponentName cn, Intent intent) {
        ServiceController<? extends Service> service = sServices.get(cn);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            sServices.put(cn, service);
            service.create();
        }
        return service.get();
    }

    /** Destroys the services that stopped themselves (an IntentService with nothing left to do). */
    public static void reapStoppedServices() {
        // A service that called stopSelf keeps running until this method is called. On Android,
        // the system destroys it without being asked.
        sServices.values().removeIf(service -> {
            if (!shadowOf(service.get()).isStoppedBySelf()) {
                return false;
            }
            service.destroy();
            return true;
        });
    }

    /** Account type -> the app's authenticator service, from each service's authenticator meta-data. */
    static Map<String, ComponentName> authenticators() {
        Map<String, ComponentName> types = new HashMap<>();
        PackageManager pm = app().getPackageManager();
        for (ResolveInfo info : pm.queryIntentServices(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT),
                PackageManager.GET_META_DATA)) {
            try (XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm,
                    AccountManager.AUTHENTICATOR_META_DATA_NAME)) {
                while (xml.next() != XmlPullParser.START_TAG) {
                }
                types.put(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"),
                        new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return types;
    }

    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Services extends ShadowContextImpl {
        /** Each test's application starts with no service running. */
        @Resetter
        public static void reset() {
            ShadowContextImpl.reset();
            sServices.clear();
        }

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            return start(intent);
        }

        @Implementation
        @Override
        protected ComponentName startForegroundService(Intent intent) {
            // This is handled as a plain start. Unlike Android, nothing requires the service to
            // call startForeground in time.
            return start(intent);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            ComponentName cn = own(intent);
            if (cn == null) {
                return super.bindService(intent, connection, flags);
            }
            // The flags are ignored, so the service is created even without BIND_AUTO_CREATE,
            // which Android requires before creating a service for a bind. onBind also runs on
            // every bind, whereas Android calls it once per intent and reuses the binder.
            post(() -> connection.onServiceConnected(cn, service(cn, intent).onBind(intent)));
            return true;
        }

        private ComponentName start(Intent intent) {
            ComponentName cn = own(intent);
            if (cn == null) {
                System.out.println("[service for another app] " + intent);
                return super.startService(intent);
            }
            int startId = ++sStartId;
            post(() -> service(cn, intent).onStartCommand(intent, 0, startId));
            return cn;
        }
    }

    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class Packages extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected int checkPermission(String permission, String packageName) {
            return packageName.equals(app().getPackageName())
                    ? app().checkPermission(permission, Process.myPid(), Process.myUid())
                    : super.checkPermission(permission, packageName);
        }
    }

    @Implements(Activity.class)
    public static class Activities extends ShadowActivity {
        @RealObject
        private Activity mActivity;

        @Implementation
        @Override
        protected void onBackPressed() {
            // Unlike Activity.onBackPressed on Android, this does not collapse an action view or
            // pop the fragment back stack first. The activity finishes at once.
            mActivity.finish();
        }
    }

    @Implements(AccountManager.class)
    public static class Accounts extends ShadowAccountManager {
        @RealObject
        private AccountManager mReal;

        /** AccountManager's own code, below it this account manager service. */
        @Implementation
        @Override
        protected void __constructor__(Context context, IAccountManager service) {
            super.__constructor__(context, service);
            for (String type : authenticators().keySet()) {
                addAuthenticator(type);
            }
            ReflectionHelpers.setField(mReal, "mContext", context);
            ReflectionHelpers.setField(mReal, "mMainHandler", new Handler(context.getMainLooper()));
            ReflectionHelpers.setField(mReal, "mService", Proxy.newProxyInstance(IAccountManager.class.getClassLoader(),
                    new Class<?>[]{IAccountManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("addAccount") || method.getName().equals("getAuthToken")) {
                            authenticate(method.getName(), args);
                        }
                        Class<?> returns = method.getReturnType();
                        // Every other service call does nothing and answers true, 0 or null. The
                        // system account manager service would act on these calls and answer them.
                        return returns == boolean.class ? Boolean.TRUE : returns == int.class ? (Object) 0 : null;
                    }));
        }

        @Implementation
        @Override
        protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
                String[] requiredFeatures, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback,
                Handler handler) {
            return reflector(Real.class, mReal).addAccount(accountType, authTokenType, requiredFeatures, options,
                    activity, callback, handler);
        }

        @Implementation
        @Override
        protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            return reflector(Real.class, mReal).getAuthToken(account, authTokenType, options, activity, callback,
                    handler);
        }

        @Implementation
        @Override
        protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
            return reflector(Real.class, mReal).getAuthToken(account, authTokenType, options, notifyAuthFailure,
                    callback, handler);
        }

        /**
         * IAccountManager.addAccount(response, type, tokenType, features, expectActivityLaunch, options) and
         * getAuthToken(response, account, tokenType, notifyOnAuthFailure, expectActivityLaunch, options): the
         * type's authenticator is bound and asked; its answer goes back to AccountManager's response.
         */
        private static void authenticate(String call, Object[] args) throws RemoteException {
            IAccountManagerResponse response = (IAccountManagerResponse) args[0];
            Account account = args[1] instanceof Account ? (Account) args[1] : null;
            String type = account != null ? account.type : (String) args[1];
            ComponentName cn = authenticators().get(type);
            if (cn == null) {
                response.onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "unknown account type " + type);
                return;
            }
            Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setComponent(cn);
            IAccountAuthenticator authenticator =
                    IAccountAuthenticator.Stub.asInterface(service(cn, intent).onBind(intent));
            IAccountAuthenticatorResponse answer = new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle result) {
                    post(() -> binderCall(() -> response.onResult(result)));
                }

                @Override
                public void onRequestContinued() {
                }

                @Override
                public void onError(int code, String message) {
                    post(() -> binderCall(() -> response.onError(code, message)));
                }
            };
            // Unlike the system service, getAuthToken always reaches the authenticator without
            // first looking for a cached token. expectActivityLaunch (args[4]) is ignored, and so
            // is getAuthToken's notifyOnAuthFailure (args[3]).
            sBinderThread.execute(() -> binderCall(() -> {
                if (call.equals("addAccount")) {
                    authenticator.addAccount(answer, type, (String) args[2], (String[]) args[3], (Bundle) args[5]);
                } else {
                    authenticator.getAuthToken(answer, account, (String) args[2], (Bundle) args[5]);
                }
            }));
        }
    }

    private interface BinderCall {
        void run() throws RemoteException;
    }

    private static void binderCall(BinderCall call) {
        try {
            call.run();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @ForType(AccountManager.class)
    interface Real {
        @Direct
        AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler);

        @Direct
        AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                Activity activity, AccountManagerCallback<Bundle> callback, Handler handler);

        @Direct
        AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler);
    }
}
