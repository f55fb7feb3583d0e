package com.ixlalor.tv.directive;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.ixlalor.tv.AlexaService;
import com.ixlalor.tv.alexa.IPowerController;
import com.ixlalor.tv.alexa.ISmarthomeService;
import com.ixlalor.tv.alexa.directive.LaunchTargetInterface;
import com.ixlalor.tv.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchTarget extends LaunchTargetInterface {
    private final String TAG = LaunchTarget.class.getSimpleName();
    /**
     * Keys are lower-case, because startApp lowers the spoken name before the lookup. A hit
     * replaces both the package and the class passed by the caller.
     */
    private static final Map<String, String[]> NAMED_APP = new HashMap<String, String[]>() {
      {
            put("oxygen", new String[]{"com.ixlalor.tv.launcher.appstore", "com.ixlalor.tv.launcher.LauncherPage"});
            put("live tv", new String[]{"com.mediatek.wwtv.tvcenter", "com.mediatek.wwtv.tvcenter.nav.TurnkeyUiMainActivity"});
      }
    };
    public LaunchTarget(Context context, Object arg) {
        super(context, arg);
    }

    @Override
    public boolean startApp(String name, String packageName, String className, List<Map<String, String>> meta) {
      Logger.d(TAG, "startApp name " + name + " pkg " +packageName + " className " + className);
      tryWakeUpSystem();
      // A name such as "Live TV" becomes "live tv" and matches. A null name throws here, before
      // any intent is built.
      String[] renamedApp = NAMED_APP.get(name.toLowerCase());
      if (renamedApp != null) {
        Logger.d("rename app to " + renamedApp[0] + "/" +renamedApp[1]);
        packageName = renamedApp[0];
        className = renamedApp[1];
      }
      boolean ret = false;
      Intent intent = new Intent();
      intent.setClassName(packageName, className);
      // NEW_TASK is required because the activity is started from the application context, not
      // from an activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      // A null result means no activity matches this exact package/class pair, for example when
      // the class was renamed or the app is missing.
      ResolveInfo info = getApplicationContext().getPackageManager()
          .resolveActivity(intent, 0);
      if (info == null) {
          // This falls back to the package's own TV launcher entry. If the package is not
          // installed or has no such entry, the result is null and the store branch below runs.
          intent = getApplicationContext().getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
          if (intent != null) {
              Logger.d(TAG, "Can't find Activity [" + packageName + "/" + className + "], start leanback launch activity " + className);
          }
      }

      if (intent != null) {
        Bundle bundle = new Bundle();
        if (meta != null) {
            // Entries from every map go into one bundle, so a key repeated in a later map replaces
            // the earlier value. For example, [{a:1},{a:2}] yields a=2.
            meta.forEach((x) -> x.forEach((k, v) -> {
                bundle.putString(k, v);
            }));
        }
          intent.putExtras(bundle);
        ret = startActivity(intent);
      } else {
          Logger.d(TAG, "Can't find app [" + packageName + "/" + className + "], go to play store.");
        // On this path ret stays false, so the caller gets false even if the store page opens. A
        // failure to open it is also only reported as false.
        Uri uri = Uri.parse("market://details?id=" + packageName );
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
      }
      return ret;
    }

    @Override
    public boolean startShortCut(String name, String packageName, String className, List<Map<String, String>> meta) {
        Logger.d(TAG, "startShortCut name " + name + " pkg " +packageName + " className " + className);
        tryWakeUpSystem();
        Bundle bundle = new Bundle();
        Intent intent;

        // The home shortcut ignores packageName, className and meta entirely.
        if (name.toLowerCase().equals("home")) {
            return  goHome();
        } else if (name.toLowerCase().equals("account settings")) {
            // Lists the type of every account authenticator registered on the device, so the
            // settings screen can offer all of them. With no authenticators, the array is empty.
            AuthenticatorDescription[] authenticatorDescs = AccountManager.get(getApplicationContext()).getAuthenticatorTypes();
            ArrayList<String> acountList = new ArrayList<String>(authenticatorDescs.length);
            for (AuthenticatorDescription desc : authenticatorDescs) {
                acountList.add(desc.type);
            }
            String[] accoutListStr = new String[acountList.size()];
            accoutListStr = acountList.toArray(accoutListStr);
            bundle.putStringArray("allowableAccountTypes", accoutListStr);
        }
        intent = new Intent();
        intent.setClassName(packageName, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Meta is added after allowableAccountTypes. A meta key with that same name would replace
        // the array with a single string.
        if (meta != null) {
            meta.forEach((x) -> x.forEach((k, v) -> {
                bundle.putString(k, v);
            }));
        }
        intent.putExtras(bundle);
        return startActivity(intent);
    }

    /**
     * Sends the home intent, which the system routes to the current home launcher. Any exception
     * from the start is caught and turned into false.
     */
    public boolean goHome() {
        boolean ret = false;
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            getApplicationContext().startActivity(home);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Catches every exception, such as a missing activity or a denied permission, so a failed
     * launch is returned as false instead of being thrown.
     */
    private boolean startActivity(Intent intent) {
        boolean ret = true;
        try {
            getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Ends a screensaver first, then wakes the device only if it is not interactive. A missing
     * controller or a remote failure skips the wake-up silently, and the launch still goes ahead.
     */
    private void tryWakeUpSystem() {
        IPowerController powerController = getPowerController();
        if (powerController == null)
            return;
        try {
            if (powerController.isDreaming()) {
                powerController.stopDreaming();
            }
            if (!powerController.isInteractive()) {
                powerController.wakeUp();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * The controller is only available when mArg is an AlexaService whose smarthome service is
     * bound. Otherwise, or on a remote error, this returns null.
     */
    private IPowerController getPowerController() {
        if (!(mArg instanceof AlexaService)) {
            return null;
        }
        try {
            ISmarthomeService service = ((AlexaService)mArg).getSmarthomeService();
            return service != null ? service.getPowerController() : null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
}
