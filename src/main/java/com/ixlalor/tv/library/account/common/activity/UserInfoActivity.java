/*
 * Shows the signed-in account's screen on a TV: the account name with an initials avatar, a logout
 * button, a device-link button and a membership card filled from a server query. onCreate reads
 * the account and launch flags from the intent and builds the views. onStart refreshes the user
 * profile by token, and onResume checks the phone-state permission; once it is granted, onResume
 * calls getRccInfo, whose result drives showLinkButton and showRccCardInfo. Logout and device
 * binding both start from a confirmation dialog and show the shared non-cancelable progress
 * dialog, which their callbacks dismiss. The flags isFromOobe and isFromSettings, set only in
 * onCreate, change the button text, the activity result and the resume delay.
 */
package com.ixlalor.tv.library.account.common.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.broadcast.AccountBroadcastUtil;
import com.ixlalor.tv.library.account.callback.IBindDeviceCallBack;
import com.ixlalor.tv.library.account.callback.IGetRccInfoCallBack;
import com.ixlalor.tv.library.account.callback.ILogoutCallback;
import com.ixlalor.tv.library.account.callback.IQueryUserByTokenCallback;
import com.ixlalor.tv.library.account.common.view.CircleImageView;
import com.ixlalor.tv.library.account.common.view.CustomDialog;
import com.ixlalor.tv.library.account.device.DeviceUtil;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.MemberTvInfoModel;
import com.ixlalor.tv.library.account.model.QueryUserByTokenData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.ClientApi;
import com.ixlalor.tv.library.account.retrofit.security.rsa.RsaEncryptor;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetUserInfoResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LogoutResponse;
import com.ixlalor.tv.library.account.retrofit.params.LogoutParam;
import com.ixlalor.tv.library.account.retrofit.params.QueryUserByTokenParam;
import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.util.PrintUtils;
import com.ixlalor.tv.library.account.util.ReporterUtils;
import com.ixlalor.tv.library.account.util.ToastUtils;
import com.ixlalor.tv.library.account.util.Utils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends Activity {
    private static final String TAG = UserInfoActivity.class.getSimpleName();

    /**
     * Compared against the "SHOW_FORM_PACKAGE" extra; an exact match sets isFromSettings, which
     * makes onResume pause before its permission check.
     */
    private static final String SETTINGS_PACKAGE_NAME = "com.android.tv.settings";

    /**
     * Email-style account name shown on screen; initView derives the avatar initials from the part
     * before the "@".
     */
    private String account;
    /**
     * Set once the token-expired branch of getNewUserInfo has cleared the accounts and opened the
     * login screen, so a later response in the same instance does not repeat that work.
     */
    private boolean hasNoticedExpire = false;
    private boolean isFromSettings = false;
    /**
     * True when launched with the "start_from_oobe" extra. The next button then shows the done
     * text and returns RESULT_OK, logout is hidden, back returns RESULT_CANCELED, and a login
     * screen opened after logout receives the same flag.
     */
    private boolean isFromOobe = false;
    /**
     * Lets verifyPhoneStatePermissions show the system prompt only once per activity instance;
     * after that, a missing permission shows confirmPermissionDialog instead.
     */
    private boolean isFirstShow = true;
    private TextView mAccountName;
    private Button mNextBtn;
    private Button mLoginOut;
    private Button btn_link_device;
    private CustomDialog mCustomDialog;
    private CircleImageView mCircleImageView;
    private Dialog mProgressDialog;
    /**
     * Membership card; hidden when the server returns no card, otherwise filled by
     * showRccCardInfo.
     */
    private RelativeLayout rcc_card;
    /**
     * Container for the link button and benefit rows; hidden when the server reports no current
     * device.
     */
    private LinearLayout lay_link_device;
    private Dialog linkDeviceSuccessDialog;
    private View mErosView;
    private TextView tv_old_price;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_PHONE_STATE = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_layout);
        // An "account" extra takes precedence; when it is missing or empty, the check below falls
        // back to the SDK's stored account name.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("account")) {
                account = intent.getStringExtra("account");
            }
            isFromOobe = intent.getBooleanExtra("start_from_oobe", false);
            Logger.d(TAG, "isFromOobe=" + isFromOobe);
        }

        if (TextUtils.isEmpty(account)) {
            account = AccountSdk.getInstance(this).getAccountName();
        }

        // Only an exact match with the settings package sets isFromSettings; any other or absent
        // value leaves it false.
        String pname = intent.getStringExtra("SHOW_FORM_PACKAGE");
        Logger.d("Show " + pname);
        if (!TextUtils.isEmpty(pname) && pname.equals(SETTINGS_PACKAGE_NAME)) {
            isFromSettings = true;
        }
        // initView needs account to be resolved first, because it writes the name to the view and
        // derives the initials from it.
        initView();
        initDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, this ignores the new intent's extras and always reloads the name from
        // the SDK; the OOBE and settings flags keep their values from the first launch. initView
        // then looks up the views again and re-attaches every listener.
        account = AccountSdk.getInstance(this).getAccountName();
        Logger.d(TAG, "OnNewIntent accout is: " + account);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume..");
        // Only when launched from the settings package, the main thread is held for 300 ms before
        // the permission check runs.
        if (isFromSettings) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Runs on every resume. Each return to the screen, including after the permission prompt
        // or the app-details settings page closes, re-checks the permission and, if it is granted,
        // reloads the membership data.
        verifyPhoneStatePermissions(this);

    }

    /**
     * Permission explanation dialog, kept in a field so that its own button listeners can dismiss
     * it.
     */
    private CustomDialog mDialog;

    /**
     * Only READ_PHONE_STATE is checked, so the list holds zero or one entry. When the permission
     * is granted, the membership info is fetched. When it is missing, the first call per instance
     * asks the system, and later calls show the explanation dialog.
     */
    public void verifyPhoneStatePermissions(Activity activity) {
        // Collect the permissions that have not been granted yet
        List<String> permissions = new ArrayList<String>();
        int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (permissions.size() > 0) {
            if(isFirstShow) {
                ActivityCompat.requestPermissions(
                        activity,
                        permissions.toArray(new String[permissions.size()]),
                        REQUEST_READ_PHONE_STATE
                );
                isFirstShow=false;
            }else{
                confirmPermissionDialog();
            }
        }else{
            getRccInfo();
        }
    }


    /**
     * The dialog is non-cancelable, so the user must choose a button. The positive button opens
     * this app's details page in system settings, and the negative button closes the activity.
     */
    private void confirmPermissionDialog() {
        String content = getResources().getString(com.ixlalor.tv.library.account.R.string.oneplus_account_setting_Permissions_message);

        mDialog = new CustomDialog.Builder(this)
                .setTitle(com.ixlalor.tv.library.account.R.string.oneplus_account_request_permissions)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(com.ixlalor.tv.library.account.R.string.oneplus_account_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d(TAG, "Positive click");
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Chooses the settings intent by API level: GINGERBREAD and above use the
                        // app-details action with a package URI, and FROYO and below use an
                        // explicit settings component with the package name as an extra.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        mDialog.dismiss();
                        startActivity(intent);
                    }
                })
                .setNegativeButton(com.ixlalor.tv.library.account.R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mDialog.dismiss();
                        finish();
                    }
                }).create();
        mDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }

            default:
        }
    }

    /**
     * Refreshes the profile using the stored token. The request is started inside a Completable
     * subscribed on the io scheduler, so queryUserInfoByToken is invoked from a background thread.
     */
    private void getNewUserInfo() {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter e) {
                AccountSdk instance = AccountSdk.getInstance(UserInfoActivity.this);
                instance.queryUserInfoByToken(new QueryUserByTokenParam(instance.getAccountField("token"), null), new IQueryUserByTokenCallback() {
                    @Override
                    public void onQuery(GetUserInfoResponse userInfo) {
                        if (userInfo != null) {
                            // A ret of "1" counts as success: the email, when present, replaces
                            // the displayed name, and the returned data is persisted.
                            if ("1".equals(userInfo.getRet())) {
                                QueryUserByTokenData data = userInfo.getData();
                                if (data != null && data.getEmail() != null) {
                                    mAccountName.setText(data.getEmail());
                                }
                                DataPersistenceManager.getInstance().persist(userInfo.getData());
                            } else {
                                // The two token-expiry codes log the user out locally: stored
                                // accounts are cleared, a logout broadcast is sent, and the login
                                // screen opens with ACCOUNT_EXPIRED before this activity finishes.
                                // The two authorization codes below are ignored, and any other
                                // code shows the server message as a long toast.
                                if ("OPT_APP_REFRESH_TOKEN_OVERDUE".equals(userInfo.getErrCode()) || "SERVICE_AUTH_TOKEN_INVALID".equals(userInfo.getErrCode())) {
                                    if (!hasNoticedExpire) {
                                        DataPersistenceManager.getInstance().clearAccounts();
                                        AccountBroadcastUtil.sendBroadcastAccountLogout(UserInfoActivity.this);
                                        Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                                        intent.putExtra("ACCOUNT_EXPIRED", true);
                                        startActivity(intent);
                                        hasNoticedExpire = true;
                                        finish();
                                    }
                                } else if ("auth.unauthorized-request".equals(userInfo.getErrCode()) || "auth.access-token-illegal".equals(userInfo.getErrCode())) {
                                    //do nothing
                                } else {
                                    ToastUtils.showLongToast(userInfo.getErrMsg());
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Logger.d(TAG, "onSuccess()");
                    }

                    @Override
                    public void onFailure() {
                        Logger.d(TAG, "onFailure()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a non-empty message is shown; a null throwable or a blank message
                        // produces no toast.
                        if (null != e && !TextUtils.isEmpty(e.getMessage())) {
                            ToastUtils.showLongToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.d(TAG, "onComplete()");
                    }

                    @Override
                    public void onQuery(AbstractResultData<QueryUserByTokenData> result) {

                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, so returning to the screen from another activity fetches the
        // profile again.
        getNewUserInfo();
    }

    /**
     * Looks up the views and attaches all listeners. It is called from onCreate and again from
     * onNewIntent, so each run replaces the listeners set by the previous one.
     */
    private void initView() {
        mAccountName = findViewById(R.id.account);
        mAccountName.setText(account);
        mNextBtn = findViewById(R.id.next);
        mLoginOut = findViewById(R.id.login_out);
        mErosView = findViewById(R.id.eros_vip);
        mCircleImageView = findViewById(R.id.user_icon);
        if (!TextUtils.isEmpty(account)) {
            String nameAlphabet = account.substring(0, account.indexOf("@"));
            StringBuilder sBuilder = new StringBuilder();
            if (nameAlphabet.contains(".")) {
                for (String sub : nameAlphabet.split("\\.")) {
                    // Empty pieces, such as those from ".." or a leading dot, are skipped so that
                    // charAt(0) is never called on an empty string.
                    if (!TextUtils.isEmpty(sub)) {
                        sBuilder.append(sub.charAt(0));
                    }
                }
            } else {
                sBuilder.append(nameAlphabet.substring(0, 1));
            }
            mCircleImageView.setText(sBuilder.toString().toUpperCase());
            mCircleImageView.invalidate();
        }


        // In OOBE mode, logout is hidden and the next button becomes the done button.
        if (isFromOobe) {
            Logger.d(TAG, "update NextBtn text");
            mNextBtn.setText(com.ixlalor.tv.library.account.R.string.oobe_done);
            mLoginOut.setVisibility(View.GONE);
        }

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OOBE launches report RESULT_OK; other launches finish without setting a
                // result.
                if (isFromOobe) {
                    setResult(Activity.RESULT_OK);
                }

                finish();
            }
        });


        mLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        tv_old_price = findViewById(R.id.tv_old_price);
        // setFlags replaces all of the paint's flags with strike-through plus anti-aliasing, so
        // the original price is drawn crossed out whenever showRccCardInfo makes it visible.
        tv_old_price.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        rcc_card=findViewById(R.id.rcc_card);
        // Focus enlarges the card to 1.2x with a translationZ of 20 over 200 ms, and losing focus
        // returns it to 1.0x and 0.
        rcc_card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    scaleView(v,1.2f,200);
                    shadowView(v,20f,200);
                }else{
                    scaleView(v,1.0f,200);
                    shadowView(v,0f,200);
                }
            }
        });

        rcc_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported value tells whether the card was in member state, because
                // showRccCardInfo makes the number view visible only for memberStatus 2. The card
                // then opens its detail screen through an ACTION_VIEW deep-link URI.
                if (findViewById(R.id.tv_rcc_number).getVisibility() == View.VISIBLE) {
                    ReporterUtils.getInstance().rccCardClicked("1");
                } else {
                    ReporterUtils.getInstance().rccCardClicked("0");
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("oneplus://com.ixlalor.tv.library.account/rccinfo"));
                startActivity(intent);
            }
        });
        btn_link_device=findViewById(R.id.btn_link_device);
        btn_link_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding does not start here; it starts only from the positive button of this
                // confirmation dialog.
                showLinkDeviceDialog();
                ReporterUtils.getInstance().lkBtnClicked();
            }
        });
        lay_link_device=findViewById(R.id.lay_link_device);

    }

    /**
     * The progress dialog is 120 by 120 pixels and non-cancelable, so back cannot dismiss it while
     * logout or bindDevice is running; their callbacks dismiss it.
     */
    private void initDialog() {
        mProgressDialog = new Dialog(this, com.ixlalor.tv.library.account.R.style.CustomProgressDialog);
        View layout_dialog = LayoutInflater.from(this).inflate(com.ixlalor.tv.library.account.R.layout.dialog_custom_progress, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(120, 120);
        mProgressDialog.setContentView(layout_dialog, layoutParams);
        mProgressDialog.setCancelable(false);
    }

    /**
     * Asks for confirmation before logging out. The negative button has no listener, so it only
     * closes the dialog.
     */
    private void showLogoutDialog() {
        mCustomDialog = new CustomDialog.Builder(this)
                .setTitle(com.ixlalor.tv.library.account.R.string.dialog_title_text)
                .setMessage(com.ixlalor.tv.library.account.R.string.dialog_message_text)
                .setPositiveButton(com.ixlalor.tv.library.account.R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).setCancelable(true)
                .setNegativeButton(com.ixlalor.tv.library.account.R.string.dialog_button_cancel, null).create();
        mCustomDialog.show();
    }

    /**
     * Shows progress, then sends one logout request for each system account of the fixed type,
     * each using the token from AccountSdk. When AccountManager lists no account of that type, no
     * request is sent.
     */
    private void logout() {
        Logger.d("logout");
        if (null != mProgressDialog && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType("com.oneplustv.account");
        for (Account systemAccount : accounts) {
            String account = AccountSdk.getInstance(this).getAccountField("encodeEmail");
            String token = AccountSdk.getInstance(this).getAccountField("token");
            String userId = AccountSdk.getInstance(this).getAccountField("userId");
            AccountSdk.getInstance(this).logout(new LogoutParam(token), new ILogoutCallback() {
                @Override
                public void onLogout(AbstractResultData responseData) {
                    Logger.d(TAG, "Ret : " + responseData.getRet());
                    // A ret of "0" is treated as a server-side failure and its message is toasted;
                    // any other value is only logged.
                    if ("0".equals(responseData.getRet())) {
                        ToastUtils.showLongToast(responseData.getErrMsg());
                    }
                }

                @Override
                public void onLogout(LogoutResponse responseData) {
                    Logger.d(TAG, "Ret : " + responseData.getRet());
                    if ("0".equals(responseData.getRet())) {
                        ToastUtils.showLongToast(responseData.getErrMsg());
                    }
                }

                @Override
                public void onSuccess() {
                    // After success, the progress dialog field is set to null, which is why the
                    // failure and error handlers check for null before dismissing. The login
                    // screen then opens, carrying the OOBE flag forward, and this activity
                    // finishes.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    Logger.d(TAG, "onSuccess");
                    Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                    if (isFromOobe) {
                        intent.putExtra("start_from_oobe", true);
                    }
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure() {
                    Logger.d(TAG, "Logout onFailure");
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.d(TAG, "Logout onError");
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                    }
                    if (null != throwable && !TextUtils.isEmpty(throwable.getMessage())) {
                        ToastUtils.showLongToast(throwable.getMessage());
                    }
                }

                @Override
                public void onComplete() {
                    Logger.d(TAG, "onComplete()");
                }
            });

            Logger.d(TAG, "Logout Account: email=" + account);
        }
    }


    /**
     * The positive button shows progress before starting bindDevice, and bindDevice's callbacks
     * dismiss it.
     */
    private void showLinkDeviceDialog() {
        mCustomDialog = new CustomDialog.Builder(this)
                .setMessage(com.ixlalor.tv.library.account.R.string.oneplus_account_rcc_bind_device_content)
                .setPositiveButton(com.ixlalor.tv.library.account.R.string.oneplus_account_rcc_bind_device_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mProgressDialog && !mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                        bindDevice();
                    }
                }).setCancelable(true)
                .setNegativeButton(com.ixlalor.tv.library.account.R.string.dialog_button_cancel, null).create();
        mCustomDialog.show();
    }


    /**
     * Sends three values: the access token, the device serial number encrypted by RsaEncryptor
     * with the constant string as its second argument, and the TV model. On success, it shows the
     * success dialog and calls getRccInfo so that the link button redraws in its linked state.
     * Failure and error both show the same short toast.
     */
    private void bindDevice() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", AccountSdk.getInstance(getBaseContext()).getAccessToken());
        params.put("imei", RsaEncryptor.encrypt(DeviceUtil.getSerialNumber(),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmX+bEIVJfGs9+Khz21zYlr4nFHCTj2JsHT1OgFAklhApmFAVkV9AzSx21RuXvO6Dn/6btsTtoVQUoe2qrkBUB5CELW6lIKaw25imRl6o6hd2mtprl+HM+zSS36bbugR8DEvFQFJxH4COd3WdhV7mB9t/csA0yhAl7h8he0G2FeQIDAQAB"));
        params.put("model", DeviceUtil.getTVModel());
        ClientApi.getInstance(getBaseContext()).bindDevice(params, new IBindDeviceCallBack() {
            @Override
            public void onSuccess() {
                mProgressDialog.dismiss();
                showLinkDeviceSuccessDialog();

                getRccInfo();
            }

            @Override
            public void onFailure() {
                mProgressDialog.dismiss();

                ToastUtils.showShortToast(getResources().getString(R.string.oneplus_account_rcc_link_device_failed));
            }

            @Override
            public void onError(Throwable e) {
                mProgressDialog.dismiss();
                ToastUtils.showShortToast(getResources().getString(R.string.oneplus_account_rcc_link_device_failed));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the same token and encrypted serial number as bindDevice. A null result changes
     * nothing, and failures are ignored.
     */
    private void getRccInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", AccountSdk.getInstance(getBaseContext()).getAccessToken());
        Logger.d(TAG,"sn = " + DeviceUtil.getSerialNumber());
        params.put("imei", RsaEncryptor.encrypt(DeviceUtil.getSerialNumber(),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmX+bEIVJfGs9+Khz21zYlr4nFHCTj2JsHT1OgFAklhApmFAVkV9AzSx21RuXvO6Dn/6btsTtoVQUoe2qrkBUB5CELW6lIKaw25imRl6o6hd2mtprl+HM+zSS36bbugR8DEvFQFJxH4COd3WdhV7mB9t/csA0yhAl7h8he0G2FeQIDAQAB"));
        Logger.d(TAG,"imei=" + RsaEncryptor.encrypt(DeviceUtil.getSerialNumber(),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmX+bEIVJfGs9+Khz21zYlr4nFHCTj2JsHT1OgFAklhApmFAVkV9AzSx21RuXvO6Dn/6btsTtoVQUoe2qrkBUB5CELW6lIKaw25imRl6o6hd2mtprl+HM+zSS36bbugR8DEvFQFJxH4COd3WdhV7mB9t/csA0yhAl7h8he0G2FeQIDAQAB"));
        Logger.d(TAG,"model1=" + DeviceUtil.getTVModel());
        Logger.d(TAG,"model2=" + Build.MODEL);
        ClientApi.getInstance(getBaseContext()).getRccInfo(params, new IGetRccInfoCallBack() {
            @Override
            public void onResult(MemberTvInfoModel result) {
                Logger.d(TAG,"getRccInfo result="+ PrintUtils.objectToJsonString(result));
                if(result==null)
                    return;
                Logger.d(TAG,"CurrentDevice="+result.getCurrentDevice());
                // The current device's bind status picks the link area state: no device hides it,
                // 0 shows an active link button, 1 shows the linked state, and any other value
                // leaves it as it was.
                if(result.getCurrentDevice()==null){
                    lay_link_device.setVisibility(View.GONE);
                }else if(result.getCurrentDevice().getUserBindStatus()==0){
                    showLinkButton(result,false);
                }else if(result.getCurrentDevice().getUserBindStatus()==1){
                    showLinkButton(result,true);
                }

                Logger.d(TAG,"getMemberTvCard = "+result.getMemberTvCard());
                // The card is shown only when the server returns one; otherwise it is hidden.
                if(result.getMemberTvCard()!=null){
                    showRccCardInfo(result.getMemberTvCard());
                }else{
                    Logger.d(TAG,"rcc_card ");
                    rcc_card.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * The linked state disables the button, hides the benefit rows, and shows the linked icon and
     * text. The unlinked state enables the button, shows the rows, clears the icon and reports an
     * exposure.
     */
    private void showLinkButton(MemberTvInfoModel result,boolean isLinked){
        Logger.d(TAG,"showLinkButton isBind=" +isLinked);
        lay_link_device.setVisibility(View.VISIBLE);

        final TextView linkBenefitName1 =findViewById(R.id.tv_rcc_benefitName1);
        final TextView linkBenefitName2 =findViewById(R.id.tv_rcc_benefitName2);
        final ImageView iv_linkBenefitName1 =findViewById(R.id.iv_rcc_benefitName1);
        final ImageView iv_linkBenefitName2 =findViewById(R.id.iv_rcc_benefitName2);
        btn_link_device.setVisibility(View.VISIBLE);

        if(isLinked){
            btn_link_device.setEnabled(false);
            btn_link_device.setFocusable(false);
            linkBenefitName1.setVisibility(View.GONE);
            linkBenefitName2.setVisibility(View.GONE);
            iv_linkBenefitName1.setVisibility(View.GONE);
            iv_linkBenefitName2.setVisibility(View.GONE);

            Drawable drawable = getResources().getDrawable(R.drawable.link_device_icon);
            // A drawable passed to setCompoundDrawables must have bounds set first, or it is not
            // drawn; here they are the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btn_link_device.setCompoundDrawables(drawable, null, null, null);
            btn_link_device.setText(R.string.oneplus_account_rcc_device_linked);
        }else{
            ReporterUtils.getInstance().lkBtnExp();
            btn_link_device.setEnabled(true);
            btn_link_device.setFocusable(true);
            linkBenefitName1.setVisibility(View.VISIBLE);
            linkBenefitName2.setVisibility(View.VISIBLE);
            iv_linkBenefitName1.setVisibility(View.VISIBLE);
            iv_linkBenefitName2.setVisibility(View.VISIBLE);

            btn_link_device.setCompoundDrawables(null,null,null,null);
            btn_link_device.setText(R.string.oneplus_account_rcc_link_device);
        }
        try {
            // Benefit texts and icons are filled only when the button is unlinked and there are
            // exactly two benefits; any other count leaves the layout's existing content. The try
            // catches a null benefit list, but the image callbacks run later, outside it.
            if (result.getBenefits().size() == 2&&!isLinked) {
                linkBenefitName1.setText(result.getBenefits().get(0).getBenefitName());
                Glide.with(getBaseContext())
                        .load(result.getBenefits().get(0).getIcon())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // The cast requires Glide to deliver a BitmapDrawable. A mutable
                                // ARGB_8888 copy, not the bitmap Glide returned, is passed to
                                // Utils.invertBitmap.
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                                Bitmap bitmap = bitmapDrawable.getBitmap();
                                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                iv_linkBenefitName1.setImageBitmap(Utils.invertBitmap(copy));
                            }
                        });

                linkBenefitName2.setText(result.getBenefits().get(1).getBenefitName());

                Glide.with(getBaseContext())
                        .load(result.getBenefits().get(1).getIcon())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                                Bitmap bitmap = bitmapDrawable.getBitmap();
                                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                iv_linkBenefitName2.setImageBitmap(Utils.invertBitmap(copy));
                            }
                        });
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * memberStatus 2 shows the member view: summary, expiry date and number, with prices hidden.
     * Any other status shows the offer view: sale price, struck-out original price, price unit and
     * summary. Title and background image are set in both cases.
     */
    private void showRccCardInfo(MemberTvInfoModel.MemberTvCardBean result) {
        Logger.d(TAG,"showRccCardInfo ");

        rcc_card.setVisibility(View.VISIBLE);
        final TextView title =findViewById(R.id.tv_rcc_title);
        final ImageView iv_bg =findViewById(R.id.iv_rcc_bg);
        TextView tv_price =findViewById(R.id.tv_price);
        TextView tv_old_price =findViewById(R.id.tv_old_price);
        TextView tv_rcc_time =findViewById(R.id.tv_rcc_time);
        TextView tv_rcc_info1 =findViewById(R.id.tv_rcc_info1);
        TextView tv_rcc_info2 =findViewById(R.id.tv_rcc_info2);
        TextView tv_rcc_date=findViewById(R.id.tv_rcc_date);
        TextView tv_rcc_number=findViewById(R.id.tv_rcc_number);

        if(result.getMemberStatus()==2){
            ReporterUtils.getInstance().rccCardShow("1");
            tv_price.setVisibility(View.GONE);
            tv_old_price.setVisibility(View.GONE);
            tv_rcc_time.setVisibility(View.GONE);
            tv_rcc_info1.setVisibility(View.GONE);
            tv_rcc_info2.setVisibility(View.VISIBLE);
            tv_rcc_info2.setText(result.getSummary());
            tv_rcc_date.setVisibility(View.VISIBLE);

            // An expireStatus of 2 draws the date in the red color, and any other value in white.
            // The text is the server's expiry prefix followed by the date from stampToDate.
            if(result.getExpireStatus() == 2){
                tv_rcc_date.setTextColor(getResources().getColor(R.color.oneplus_account_rcc_red));
            }else{
                tv_rcc_date.setTextColor(getResources().getColor(R.color.pure_white));
            }
            tv_rcc_date.setText(result.getExpireChar() + stampToDate(result.getExpire()));

            tv_rcc_number.setVisibility(View.VISIBLE);
            tv_rcc_number.setText(result.getNumberText());
        }else{
            ReporterUtils.getInstance().rccCardShow("0");
            tv_price.setVisibility(View.VISIBLE);
            tv_price.setText(result.getSalePriceText());
            tv_old_price.setVisibility(View.VISIBLE);
            tv_old_price.setText(result.getOriPriceText());

            tv_rcc_time.setVisibility(View.VISIBLE);
            tv_rcc_time.setText(result.getPriceUnitText());
            tv_rcc_info1.setVisibility(View.VISIBLE);
            tv_rcc_info1.setText(result.getSummary());
            tv_rcc_info2.setVisibility(View.GONE);
            tv_rcc_date.setVisibility(View.GONE);
            tv_rcc_number.setVisibility(View.GONE);
        }

        title.setText(result.getTitle());

        // The bundled card background is used as the placeholder while loading, as the error
        // image, and as the fallback for a null URL. The decoded resource is disk-cached, and no
        // transform or animation is applied.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(false)
                .dontAnimate()
                .dontTransform()
                .fallback(R.drawable.rcc_card_background)
                .error(R.drawable.rcc_card_background)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.rcc_card_background);
        Glide.with(getBaseContext())
                .load(result.getBgImage())
                .apply(options)
                .into(iv_bg);
    }

    /**
     * Formats epoch milliseconds as day-month-year in the device's default time zone; in UTC, 0
     * gives "01-01-1970" and 86400000 gives "02-01-1970".
     */
    private String stampToDate(long millis){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date= new Date(millis);
        return simpleDateFormat.format(date);
    }

    /**
     * Built on first use and reused afterwards; its single button only dismisses it. The layout
     * params are 750 by 520 pixels.
     */
    private void showLinkDeviceSuccessDialog(){
        if(linkDeviceSuccessDialog==null){
            linkDeviceSuccessDialog=new Dialog(this,R.style.CustomProgressDialog);
            View layout_dialog = LayoutInflater.from(this).inflate(R.layout.oneplus_account_rcc_link_success_dialog,null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(750,520);
            linkDeviceSuccessDialog.setContentView(layout_dialog, layoutParams);
            Button btn_got_it=layout_dialog.findViewById(R.id.btn_got_it);
            btn_got_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkDeviceSuccessDialog.dismiss();
                }
            });
        }
        linkDeviceSuccessDialog.show();
    }


    /**
     * Each call inflates a new animator instance from the pressed animator resource.
     */
    private Animator loadPressedAnimator() {
        return AnimatorInflater.loadAnimator(this, com.ixlalor.tv.library.account.R.animator.button_pressed);
    }

    /**
     * Each call inflates a new animator instance from the unpressed animator resource.
     */
    private Animator loadUnpressedAnimator() {
        return AnimatorInflater.loadAnimator(this, com.ixlalor.tv.library.account.R.animator.button_unpressed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Content observer whose change notifications each call getErosVip, dispatched through the
     * handler given to the constructor.
     */
    private final class ErosDataObserver extends ContentObserver {

        public ErosDataObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            getErosVip();
        }
    }

    /**
     * Treats D-pad center and Enter as the confirm key.
     */
    private boolean isOkKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    private void getErosVip() {
    }

    /**
     * Animates both scale axes together from their current values to scale, so repeated focus
     * changes continue from wherever the view is.
     */
    public static void scaleView(View view, float scale, long duration) {
        // A null view is ignored.
        if (null != view) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", scale);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", scale);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(duration);
            set.play(scaleX).with(scaleY);
            set.start();
        }
    }

    /**
     * Animates the view's translationZ from its current value to the given one.
     */
    public static void shadowView(View view, float translationZ, long duration) {
        // A null view is ignored.
        if (null != view) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationZ", translationZ);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(duration);
            set.play(animator);
            set.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the next button: in OOBE mode, the caller receives RESULT_CANCELED instead
        // of RESULT_OK.
        if(isFromOobe) {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }
}
