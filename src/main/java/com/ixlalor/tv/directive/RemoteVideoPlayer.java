package com.ixlalor.tv.directive;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.ixlalor.tv.AlexaService;
import com.ixlalor.tv.alexa.IPowerController;
import com.ixlalor.tv.alexa.ISmarthomeService;
import com.ixlalor.tv.alexa.directive.RemoteVideoPlayerInterface;
import com.ixlalor.tv.common.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RemoteVideoPlayer extends RemoteVideoPlayerInterface {
    /**
     * This is a minimum version code. For example, 599 fails validation and 600 passes.
     */
    private final long OXYGEN_PLAY_VERSION = 600;
    private final String OXYGEN_PLAY_PKG = "com.ixlalor.tv.launcher.appstore";
    public RemoteVideoPlayer(Context context, Object arg) {
        super(context, arg);
    }

    @Override
    public boolean searchAndDisplayResults(String query) {
        tryWakeUpSystem();
        dumpResult(query);
        // A missing package gets the upgrade reason here too, replacing the "Can't find" reason
        // that validateOxygenPlay set.
        if (validateOxygenPlay() == false) {
            goToPlayStore();
            setErrorType("INTERNAL_ERROR");
            setErrorReason("Oxygen Play should be upgrade to latest version");
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("com.ixlalor.tv.launcher.alexa_search_close");
        intent.setPackage(OXYGEN_PLAY_PKG);
        Logger.d("SEND broadcast " + intent.getAction());
        // sendBroadcast returns before receivers run. The pause below lets the close be handled
        // before the display activity starts. It blocks the calling thread for 500 ms.
        getApplicationContext().sendBroadcast(intent);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        intent = new Intent();
        intent.setAction("com.ixlalor.tv.launcher.alexa_search_display");
        // The query is passed through unchanged as the "data" extra, the same text that dumpResult
        // wrote.
        intent.putExtra("data", query);
        intent.setPackage(OXYGEN_PLAY_PKG);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Logger.d("SEND broadcast " + intent.getAction());
        // This intent is resolved by action and package alone. No try block surrounds it, so an
        // exception when no activity matches goes to the caller.
        getApplicationContext().startActivity(intent);
        return true;
    }

    @Override
    public boolean searchAndPlay(String query) {
        tryWakeUpSystem();
        dumpResult(query);
        if (validateOxygenPlay() == false) {
            goToPlayStore();
            setErrorType("INTERNAL_ERROR");
            setErrorReason("Oxygen Play should be upgrade to latest version");
            return false;
        }

        Intent intent = new Intent();
        intent.setAction("com.ixlalor.tv.launcher.alexa_search_play");
        intent.putExtra("data", query);
        intent.setPackage(OXYGEN_PLAY_PKG);
        // Play only broadcasts and returns true. Whether the receiver acts on the broadcast is not
        // checked.
        getApplicationContext().sendBroadcast(intent);
        return true;
    }

    private boolean validateOxygenPlay() {
        PackageInfo info = getOxygenPlayPackageInfo();
        if (info == null) {
            Logger.w("Can't find Oxygen play");
            setErrorType("INTERNAL_ERROR");
            setErrorReason("Can't find Oxygen play");
            return false;
        }

        // getLongVersionCode combines the major and minor version codes into one long. The
        // comparison uses that full value.
        long versionCode = info.getLongVersionCode();
        if (versionCode < OXYGEN_PLAY_VERSION) {
            Logger.w("Oxygen play version is too low, please upgrade it");
            setErrorType("INTERNAL_ERROR");
            setErrorReason("Oxygen Play should be upgrade to latest version");
            return false;
        }
        return true;
    }

    private void goToPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + OXYGEN_PLAY_PKG);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    private PackageInfo getOxygenPlayPackageInfo() {
        PackageInfo info;
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            info = pm.getPackageInfo(OXYGEN_PLAY_PKG, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }


    /**
     * Replaces cacheDir/remotevideo.json with the query's bytes in the platform default charset.
     * I/O errors are only logged, and the search continues either way.
     */
    public void dumpResult(String result) {
        File cacheDir =  getApplicationContext().getCacheDir();
        File file = new File(cacheDir.getAbsolutePath() + "/remotevideo.json");
        if (file.exists()) {
            file.delete();
        }
        try (OutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(result.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a screensaver, then wakes the device if it is not interactive. A null controller or a
     * RemoteException leaves the power state unchanged.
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
     * Returns null unless mArg is an AlexaService with a bound smarthome service, and also on a
     * remote failure.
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
