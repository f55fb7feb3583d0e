// Stand-in for the TV around the app (launcher, screen, keys, permission answers, boot, screen on/off, network, its other apps): the start command's console.
package com.ixlalor.tv.stubs.tv;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * Stands in for the TV around the app, the host's part Robolectric leaves out: the app installed as
 * the system app it is on the TV, MainActivity launched as the TV's launcher does, the activities
 * and dialogs the app opens as the current screen (with their results), the user's answers to
 * permission prompts, keys and typing, BOOT_COMPLETED, screen off/on, the default network going and
 * coming back, the device name and the TV's other apps (the launcher app store and a player); the main
 * looper runs on real time between commands. TvHost runs the app's services and accounts,
 * SmarthomeService the TV's remote service. Intents and broadcasts for other apps are printed.
 * stubs/tv/start.sh runs it through JUnitCore (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TvHost.Services.class, TvHost.Accounts.class, TvHost.Packages.class,
        TvHost.Activities.class, TvInputs.ShadowTvInputManager.class,
        TvInputs.ShadowTvInputInfoBuilder.class})
public class TvConsole {
    private static final String HELP = "commands: screen | type <id> <text> | click <id> | back | grant | deny"
            + " | boot | screen-off | screen-on | network-off | network-on | name <text> | tv | launch | quit";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Screen> mScreens = new ArrayList<>();
    private SmarthomeService mTv;
    private Object mShown;
    private Activity mPrompt;
    private int mPromptCode;
    private String[] mPromptNames;
    private int mBroadcasts;
    private String mLastActivity = "none";
    private String mLastTvView = "none";

    /** An activity of the app on the screen stack; requestCode >= 0 when its caller waits for its result. */
    private record Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        install();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    input.add(line.trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            input.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        System.out.println("[tv] " + HELP);
        launch();
        long last = System.nanoTime();
        while (true) {
            String line = input.poll(50, TimeUnit.MILLISECONDS);
            long now = System.nanoTime();
            tick(Duration.ofNanos(now - last));
            last = now;
            if (line == null || line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                return;
            }
            try {
                command(line);
            } catch (RuntimeException e) {
                System.out.println("[tv] " + line + ": " + e);
            }
            tick(Duration.ZERO);
        }
    }

    /** The TV's system image: the app is a system app, its install-time permissions granted. */
    private void install() {
        // Unlike a real device, where ANDROID_ID differs per device, user and signing key, this
        // one is fixed and is the same on every run.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c7a9b3d2468");
        mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // Install-time permissions are granted; the runtime one, READ_PHONE_STATE, waits for the user's answer.
        for (String permission : shadowOf(mApp.getPackageManager())
                .getInternalMutablePackageInfo(mApp.getPackageName()).requestedPermissions) {
            if (!permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                shadowOf(mApp).grantPermissions(permission);
            }
        }
        // The account manager service (the system) holds it when it calls the authenticator.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // The TV's music stream has 100 steps.
        shadowOf((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE)).setStreamMaxVolume(100);
        mTv = SmarthomeService.install(mApp);
        // The TV's own apps: the launcher app store (the version the directives need) and a player.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.ixlalor.tv.launcher.appstore";
        store.setLongVersionCode(600);
        shadowOf(mApp.getPackageManager()).installPackage(store);
        ComponentName player = new ComponentName("com.example.tv.player", "com.example.tv.player.MainActivity");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(player, launcher);
    }

    /** As the TV's launcher starts the app. */
    private void launch() {
        open(mApp.getPackageManager().getLeanbackLaunchIntentForPackage(mApp.getPackageName()), -1);
    }

    /**
     * Runs the main looper for the real time that passed, then does what the system does with what
     * the app asked for meanwhile.
     */
    private void tick(Duration passed) {
        try {
            // On Android an uncaught exception on the main thread ends the app's process; here it
            // is printed and the console keeps running with the app's state as the exception left
            // it.
            shadowMainLooper().idleFor(passed);
        } catch (RuntimeException e) {
            System.out.println("[tv] the app's main thread threw:");
            e.printStackTrace(System.out);
        }
        TvHost.reapStoppedServices();
        for (ShadowActivity.IntentForResult started = shadowOf(mApp).getNextStartedActivityForResult();
                started != null; started = shadowOf(mApp).getNextStartedActivityForResult()) {
            open(started.intent, started.requestCode);
        }
        shadowOf(mApp).clearNextStartedActivities();
        // As on Android, what a finished activity started goes on top before its caller comes back.
        closeFinished();
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        for (; mBroadcasts < broadcasts.size(); mBroadcasts++) {
            Intent broadcast = broadcasts.get(mBroadcasts);
            String pkg = broadcast.getComponent() != null ? broadcast.getComponent().getPackageName()
                    : broadcast.getPackage();
            if (pkg != null ? !pkg.equals(mApp.getPackageName())
                    : shadowOf(mApp).getReceiversForIntent(broadcast).isEmpty()) {
                // Broadcasts aimed at other apps are only printed and never delivered, so nothing
                // answers them as another app on the TV would.
                System.out.println("[broadcast for another app] " + describe(broadcast));
            }
        }
        Activity top = top();
        Dialog dialog = dialog();
        Object shown = dialog != null ? dialog : top;
        if (shown != mShown) {
            mShown = shown;
            System.out.println("[screen] " + (top == null ? "none (the app is in the background)"
                    : top.getClass().getSimpleName() + (dialog != null ? " + dialog" : "")));
        }
    }

    /** Starts an activity of the app on top of the screen; one for another app is only printed. */
    private void open(Intent intent, int requestCode) {
        // Unlike Android, which shows the permission dialog as its own screen and pauses the
        // asking activity, the request is only recorded and the activity stays resumed. A later
        // request replaces an unanswered one, and the grant or deny command answers it.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            mPrompt = top();
            mPromptCode = requestCode;
            mPromptNames = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            System.out.println("[permission prompt] " + Arrays.toString(mPromptNames) + ": answer grant or deny");
            return;
        }
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(mApp.getPackageName())) {
            mLastActivity = describe(intent);
            if (intent.getData() != null && intent.getData().toString().startsWith("content://android.media.tv/")) {
                mLastTvView = intent.getData().toString();
            }
            // On Android the other app's activity would come to the front and pause the app. Here
            // it is only printed and recorded for the tv command, and the app's top activity stays
            // resumed.
            System.out.println("[activity for another app] " + mLastActivity);
            return;
        }
        Activity caller = top();
        if (caller != null) {
            current().controller().pause();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        mScreens.add(new Screen(Robolectric.buildActivity(type, intent).setup(), caller, requestCode));
        if (caller != null) {
            mScreens.get(mScreens.size() - 2).controller().stop();
        }
    }

    /** Destroys the finished activities; a caller gets its result, and the new top comes back. */
    private void closeFinished() {
        for (int i = mScreens.size() - 1; i >= 0; i--) {
            Screen screen = mScreens.get(i);
            Activity activity = screen.controller().get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == mScreens.size() - 1;
            if (wasTop) {
                screen.controller().pause().stop();
            }
            screen.controller().destroy();
            mScreens.remove(i);
            if (screen.requestCode() >= 0 && mScreens.stream().anyMatch(s -> s.controller().get() == screen.caller())) {
                shadowOf(screen.caller()).callOnActivityResult(screen.requestCode(), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            if (wasTop && !mScreens.isEmpty() && !top().isFinishing()) {
                current().controller().restart().resume();
            }
        }
    }

    private Screen current() {
        return mScreens.isEmpty() ? null : mScreens.get(mScreens.size() - 1);
    }

    private Activity top() {
        return mScreens.isEmpty() ? null : current().controller().get();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The current screen's view tree: the dialog's over the activity's. */
    private View root() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        if (top() == null) {
            throw new IllegalStateException("no screen");
        }
        return top().getWindow().getDecorView();
    }

    private View view(String name) {
        int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null || !view.isShown()) {
            throw new IllegalArgumentException("no view " + name + " on the screen");
        }
        return view;
    }

    private void command(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "screen":
                System.out.println("[screen] " + (top() == null ? "none" : top().getClass().getSimpleName())
                        + (dialog() != null ? " + dialog" : ""));
                print(root());
                break;
            case "type":
                ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                view(words[1]).performClick();
                break;
            case "back":
                if (dialog() != null) {
                    dialog().onBackPressed();
                } else if (top() != null) {
                    top().onBackPressed();
                }
                break;
            case "grant":
            case "deny":
                answer(words[0].equals("grant"));
                break;
            case "boot":
                // On Android only the system may send BOOT_COMPLETED, once per boot. Here it is
                // sent from the app's own context whenever asked, and nothing else about a boot
                // happens: no process restart, and the screen stack is kept.
                mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                break;
            case "screen-off":
            case "screen-on":
                mTv.setScreen(words[0].equals("screen-on"));
                break;
            case "network-off":
            case "network-on":
                boolean on = words[0].equals("network-on");
                ConnectivityManager connectivity = mApp.getSystemService(ConnectivityManager.class);
                List<ConnectivityManager.NetworkCallback> callbacks =
                        new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks());
                // Unlike Android, every registered callback is told directly on this thread,
                // whatever network request it was registered with, and both onAvailable and onLost
                // get the same active network. getActiveNetwork and the connectivity state itself
                // stay unchanged.
                for (ConnectivityManager.NetworkCallback callback : callbacks) {
                    if (on) {
                        callback.onAvailable(connectivity.getActiveNetwork());
                    } else {
                        callback.onLost(connectivity.getActiveNetwork());
                    }
                }
                System.out.println("[tv] the default network " + (on ? "is available" : "was lost")
                        + ": told the app's " + callbacks.size() + " network callbacks");
                break;
            case "name":
                Settings.Global.putString(mApp.getContentResolver(), Settings.Global.DEVICE_NAME,
                        line.substring(4).trim());
                break;
            case "tv":
                printTv();
                break;
            case "launch":
                if (top() != null) {
                    throw new IllegalStateException("the app is on the screen");
                }
                launch();
                break;
            default:
                System.out.println("[tv] " + HELP);
        }
    }

    /**
     * The user's answer to the permission prompt (the permission controller's screen): the asking
     * activity gets its result, the permissions it holds granted.
     */
    private void answer(boolean grant) {
        if (mPrompt == null) {
            throw new IllegalStateException("no permission prompt");
        }
        String[] permissions = mPromptNames;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (grant) {
                shadowOf(mApp).grantPermissions(permissions[i]);
            }
            results[i] = mApp.checkSelfPermission(permissions[i]);
        }
        Activity asking = mPrompt;
        mPrompt = null;
        // Deny revokes nothing, so a permission granted earlier still reports granted in the
        // results.
        shadowOf(asking).internalCallDispatchActivityResult("@android:requestPermissions:", mPromptCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Each shown view with an id or a text: id, kind, text, state. */
    private void print(View view) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() == View.NO_ID || (view.getId() >>> 24) == 0x01 ? null
                : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (id != null || !text.isEmpty()) {
            StringBuilder line = new StringBuilder("  ").append(id == null ? "-" : id).append("  ")
                    .append(view.getClass().getSimpleName());
            if (view instanceof TextView) {
                line.append("  \"").append(text).append('"');
                CharSequence hint = ((TextView) view).getHint();
                if (text.isEmpty() && hint != null) {
                    line.append(" hint=\"").append(hint).append('"');
                }
            }
            if (view instanceof WebView) {
                line.append("  ").append(shadowOf((WebView) view).getLastLoadedUrl());
            }
            if (view instanceof CompoundButton) {
                line.append(((CompoundButton) view).isChecked() ? " checked" : " unchecked");
            }
            line.append(view.isEnabled() ? "" : " disabled").append(view.isFocused() ? " focused" : "");
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void printTv() {
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        System.out.println("[tv] power " + (mTv.interactive ? "on" : "off") + (mTv.dreaming ? " (dreaming)" : "")
                + "\n[tv] volume " + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/"
                + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                + (audio.isStreamMute(AudioManager.STREAM_MUSIC) ? " muted" : "")
                + "\n[tv] channel " + mTv.current
                + "\n[tv] input " + mLastTvView
                + "\n[tv] brightness " + Settings.Global.getInt(mApp.getContentResolver(), "picture_backlight", -1)
                + "\n[tv] last key " + (mTv.lastKey < 0 ? "none" : key(mTv.lastKey))
                + "\n[tv] last started activity " + mLastActivity);
    }

    private static String describe(Intent intent) {
        return intent.toUri(0);
    }

    private static String key(int code) {
        for (java.lang.reflect.Field field : KeyEvent.class.getFields()) {
            try {
                if (field.getName().startsWith("KEYCODE_") && field.getInt(null) == code) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return String.valueOf(code);
    }
}
