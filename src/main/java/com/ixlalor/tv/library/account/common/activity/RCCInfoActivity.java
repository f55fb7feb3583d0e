/*
 * Shows a membership web page in a WebView, but only once READ_PHONE_STATE is granted. onCreate
 * first installs a WebView provider by reflection, then inflates the layout and reads an optional
 * URL override from Settings.Global. Each onResume re-checks the permission. The first miss asks
 * the system, later misses show a dialog that leads to app settings, and once the permission is
 * granted the JavaScript bridge is attached and the page is loaded a single time. The bridge hands
 * the account access token to the page only while the current page shares scheme, host and port
 * with the configured URL, which is tracked through mPageUrl.
 */
package com.ixlalor.tv.library.account.common.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.common.view.CustomDialog;
import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;
import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.util.ReporterUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RCCInfoActivity extends Activity {
    private final String TAG = "RCCInfoActivity";
    /**
     * Settings.Global key; a non-empty value stored under it replaces the default page URL.
     */
    private final String SETTINGS_GLOBAL_KEY_RCC_H5_URL = "account_sdk_rcc_h5_conf";
    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int REQUEST_READ_PHONE_STATE = 0x11;

    private WebView rcc_info_webview;
    private CustomDialog mDialog;

    /**
     * Default page, used when the global setting is absent or empty. It is also the origin that
     * getToken compares against.
     */
    private String h5Url = "https://www.vendor.example/member/tv/landing";
    /**
     * Cleared after the first system request, so later resumes without the permission show the
     * settings dialog instead of asking again.
     */
    private boolean isFirstShow = true;
    /**
     * Keeps the page from reloading on every resume once it has been loaded.
     */
    private boolean isPageLoaded = false;
    /**
     * Written by the WebViewClient and read from JavaScript interface calls, which run on a thread
     * other than the UI thread, so it is volatile.
     */
    private volatile String mPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the provider is in place before the layout's WebView is
        // created.
        hookWebView();
        setContentView(R.layout.oneplus_account_rcc_info_activity);
        initView();
        initData();
    }

    private void initView() {
        rcc_info_webview = findViewById(R.id.rcc_info_webview);
    }

    private void initData() {
        // This local variable shadows the field; only a non-empty value overwrites this.h5Url.
        String h5Url = Settings.Global.getString(getContentResolver(), SETTINGS_GLOBAL_KEY_RCC_H5_URL);
        if (!TextUtils.isEmpty(h5Url)) {
            this.h5Url = h5Url;
        }
    }

    private void setJsBridge() {
        rcc_info_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the URL of each page as it starts loading, so getToken checks whichever
                // page started most recently.
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
        // JavaScript and the bridge are enabled only just before the first load, and the page
        // exposure is reported at the same point.
        rcc_info_webview.getSettings().setJavaScriptEnabled(true);
        rcc_info_webview.addJavascriptInterface(new JsBridge(), "JsBridge");
        ReporterUtils.getInstance().rccPgExp();
    }

    public void verifyPhoneStatePermissions(Activity activity) {
        List<String> PERMISSIONS = new ArrayList<>();
        // Only READ_PHONE_STATE is checked, so the list holds zero entries or one.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        if (PERMISSIONS.size() > 0) {
            if (isFirstShow) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS.toArray(new String[PERMISSIONS.size()]), REQUEST_READ_PHONE_STATE);
                isFirstShow = false;
            } else {
                confirmPermissionDialog();
            }
        } else if (!isPageLoaded) {
            // Once per screen: coming back to it keeps the page where the user left it.
            setJsBridge();
            rcc_info_webview.loadUrl(h5Url);
            isPageLoaded = true;
        }
    }

    private void confirmPermissionDialog() {
        String message = getResources().getString(R.string.oneplus_account_setting_Permissions_message);
        mDialog = new CustomDialog.Builder(this).setTitle(R.string.oneplus_account_request_permissions)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.oneplus_account_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d(TAG, "Positive click");
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        //将手机中当前应用程序的信息显示出来
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        // The activity stays open, so returning from settings triggers onResume
                        // and the permission check again.
                        mDialog.dismiss();
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.dismiss();
                        // Cancelling closes the screen without ever loading the page.
                        finish();
                    }
                }).create();
        mDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The page load is driven from onResume, not from this result.
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                boolean isAllowAllId = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        // Permission Denied
                        isAllowAllId = false;
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the permission prompt or from the
        // settings screen.
        verifyPhoneStatePermissions(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class JsBridge {
        @JavascriptInterface
        public String getToken() {
            // Returns null to any page whose origin differs from h5Url.
            if (!isSameOrigin(mPageUrl, h5Url)) {
                return null;
            }
            return AccountSdk.getInstance(RCCInfoActivity.this).getAccessToken();
        }

        @JavascriptInterface
        public String getPublicModel() {
            PublicModel publicModel = new PublicModel();
            publicModel.setVersion("1.0");
            String publicModelStr = new Gson().toJson(publicModel);
            Log.d(TAG, "publicModelStr=" + publicModelStr);
            return publicModelStr;
        }
    }

    private static boolean isSameOrigin(String pageUrl, String expectedUrl) {
        // Null or empty input on either side never matches.
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(expectedUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri expected = Uri.parse(expectedUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(expected.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(expected.getHost())
                && page.getPort() == expected.getPort();
    }

    /**
     * Hook WebView
     * Sets the WebViewFactory provider instance through reflection when none is set yet.
     */
    private void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            // Reads the static provider instance; if the framework has already created one,
            // nothing is replaced.
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {
                Logger.d("sProviderInstance isn't null");
                return;
            }

            Method getProviderClassMethod;
            // Above API 22 the provider class comes from getProviderClass, and on API 22 from
            // getFactoryClass. Older releases return without any change.
            if (sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                Logger.d("Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            Class factoryProviderClass = (Class) getProviderClassMethod.invoke(factoryClass);
            Class delegateClass = Class.forName("android.webkit.WebViewDelegate");
            // The provider is built around a new WebViewDelegate made with its no-argument
            // constructor.
            Constructor providerConstructor = factoryProviderClass.getConstructor(delegateClass);
            if (providerConstructor != null) {
                providerConstructor.setAccessible(true);
                Constructor delegateConstructor = delegateClass.getDeclaredConstructor();
                delegateConstructor.setAccessible(true);
                Object delegateInstance = delegateConstructor.newInstance();
                Object webViewFactoryProvider = providerConstructor.newInstance(delegateInstance);
                // For a static field, Field.set ignores its object argument, so this stores the
                // new provider in sProviderInstance.
                field.set("sProviderInstance", webViewFactoryProvider);
            }
            Logger.d("Hook done!");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
