/*
 * Screen that prepares the app and shows skill information. Each onStart runs doAlexaStartPolicy:
 * missing permissions are requested after a short delay, a denial opens a dialog that can quit or
 * retry, and once all are granted the account login is checked or started. A logged-in account
 * leads to AlexaService being started and bound, and one second after connecting the binder is
 * handed to a SkillInfoFragment in the container. onStop unbinds, and the next onStart binds
 * again.
 */
package com.ixlalor.tv;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.ixlalor.tv.account.OnePlusAccount;
import com.ixlalor.tv.alexa.IAlexaInterface;
import com.ixlalor.tv.alexa.R;
import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.ui.AuthDialogFragment;
import com.ixlalor.tv.ui.SkillInfoFragment;

public class MainActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";

    private Fragment mFragment = null;
    /**
     * Set when startAlexaService binds; it lets onStop unbind only a binding that was made.
     */
    private boolean mAlexaServiceBound = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        com.ixlalor.tv.common.Logger.d(TAG, "onCreate called");
        // The container stays hidden until the service connects and updateMainContainer shows it.
        findViewById(R.id.main_container).setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart called");
        doAlexaStartPolicy();
     }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart binds again when the screen comes back.
        if (mAlexaServiceBound) {
            unbindService(mServiceConnection);
            mAlexaServiceBound = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    private void doAlexaStartPolicy(){
        if (!haveAllPermissions()) {
            // The request is delayed by 1000 ms; its answer arrives in onRequestPermissionsResult,
            // which re-enters this method when all are granted.
            new Handler(this.getMainLooper()).postDelayed(() -> {
                requestPermission();
            }, 1000);
        }else if (tryToLogin())  {
            startAlexaService();
        }
    }


    private void startAlexaService( ) {
        Intent intent = new Intent(MainActivity.this, AlexaService.class);
        // Started as well as bound, so the service keeps running after onStop unbinds.
        startService(intent);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        mAlexaServiceBound = true;
    }
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            com.ixlalor.tv.common.Logger.d(TAG, "AlexaService onServiceConnected");
            // Delayed by 1000 ms; the binder is passed on as it is, and updateMainContainer checks
            // that it is still alive.
            new Handler(MainActivity.this.getMainLooper()).postDelayed( () -> {
                updateMainContainer(service);
            }, 1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            com.ixlalor.tv.common.Logger.d(TAG, "AlexaService onServiceDisconnected");
        }
    };
    private void updateMainContainer(IBinder service) {
        findViewById(R.id.main_container).setVisibility(View.VISIBLE);
        FragmentManager manager = getSupportFragmentManager();
        // Looked up by container id, so it is whatever fragment the layout or an earlier
        // transaction placed there, possibly none.
        Fragment fragment = manager.findFragmentById(R.id.main_container);
        if (service.isBinderAlive()){
            // The interface is passed only when the container holds a SkillInfoFragment;
            // otherwise nothing is set.
            if (fragment != null && fragment instanceof SkillInfoFragment) {
                ((SkillInfoFragment) fragment).setAlexaInterface(com.ixlalor.tv.alexa.IAlexaInterface.Stub.asInterface(service));
            }
        }
    }

    private boolean haveAllPermissions() {
        String[] needed =
                new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.FOREGROUND_SERVICE
                };
        boolean have = true;
        PackageManager pm = getPackageManager();
        // The loop stops at the first missing permission; for example, with the second one denied,
        // have turns false at i = 1 and the method returns false without checking the last two.
        for (int i = 0; i<needed.length && have; i++) {
            have = PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission(needed[i], getPackageName());
        }

        return have;
    }


    public void requestPermission() {
        requestPermissions(new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.FOREGROUND_SERVICE
                },
                5);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode "+ requestCode+ " permissions "+ permissions+" grantResults "+grantResults);
        // An empty result array, as when the request is interrupted, leaves toInit true and runs
        // the start policy again; the request code is not checked.
        boolean toInit = true;
        for (int i = 0 ;i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                toInit = false;
                com.ixlalor.tv.common.Logger.d(TAG, " PERMISSION "+permissions[i]+ " is not be granted");
                // Because of the break, only the first denied permission is logged and a single
                // dialog is shown.
                showDialog();
                break;
            }
        }
        if (toInit){
            doAlexaStartPolicy();
        }
    }
    private void showDialog( ) {
        com.ixlalor.tv.common.Logger.d(TAG, "showDialog called");
        AuthDialogFragment fragment =new AuthDialogFragment();
        // Cancelling closes the activity; reapplying runs the whole start policy, so permissions
        // are checked and requested again.
        fragment.setCanceledListener(view -> {
            finish();
        });
        fragment.setReapplyListener(view -> {
            doAlexaStartPolicy();
        });
        fragment.show(getSupportFragmentManager(), "auth");
    }

    private boolean tryToLogin() {
        // Init runs here as well as in AlexaService.onCreate, so the login check works before the
        // service exists.
        OnePlusAccount.getInstance().init(this);
        boolean isLogined = OnePlusAccount.getInstance().isLogin();
        if (!isLogined ) {
            // The method returns false right away while the flow runs. On success with a non-null
            // result the callback starts the service; otherwise it finishes the activity on the UI
            // thread.
            OnePlusAccount.getInstance().startLogin(this, this, (isSuccess, result) -> {
                Log.d(TAG, "startLogin callback done " + isSuccess + " result " + result);
                if ( isSuccess && result != null) {
                    startAlexaService();
                } else {
                    Log.d(TAG, "Account login canceled");
                    runOnUiThread(() -> finish());
                }
            });
        }
        return isLogined;
    }
}
