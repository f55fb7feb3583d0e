/*
 * Collects a new password twice and then either resets an account's password or registers a new
 * account, depending on intent extras read in onCreate. The extras are read before initView so the
 * title can include the account name. mAccountManager is fetched after the view is set up, but it
 * is only used from the register callbacks, which run after a click. On submit, both fields are
 * validated. Reset mode then RSA-encrypts the password and calls AccountSdk.resetPwd, while
 * register mode sends the entered password to AccountSdk.register. A successful registration adds
 * the account to AccountManager, stores an auth token, persists the returned data and returns the
 * result as the authenticator result.
 */
package com.ixlalor.tv.library.account.common.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.callback.IRegisterCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdCallback;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.RegisterData;
import com.ixlalor.tv.library.account.model.ResetPwdData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.security.rsa.RsaEncryptor;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdResponse;
import com.ixlalor.tv.library.account.retrofit.params.RegisterParam;
import com.ixlalor.tv.library.account.retrofit.params.ResetPwdParam;
import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.util.PackageUtils;
import com.ixlalor.tv.library.account.util.PreferenceUtil;
import com.ixlalor.tv.library.account.util.ToastUtils;

/**
 * Extends AccountAuthenticatorActivity so the registration result can be handed back through
 * setAccountAuthenticatorResult.
 */
public class InputPwdActivity extends AccountAuthenticatorActivity {
    public static final String TAG = InputPwdActivity.class.getSimpleName();
    private EditText mPassword;
    private EditText mPasswordConfirm;

    private LinearLayout mErrorLayout;
    private TextView mErrorMsg;

    private Button mSubmitBtn;
    private TextView mTitle;

    /**
     * Passed unchanged into ResetPwdParam; stays null when the ticket extra is missing.
     */
    private String mTicket;
    /**
     * Used for the page title. The register callback declares its own field with the same name, so
     * assignments there leave this one unchanged.
     */
    private String accountName;
    /**
     * Used by both ResetPwdParam and RegisterParam; it is null unless both the account and code
     * extras are present.
     */
    private String verifyCode;
    /**
     * True sends submit down the reset path; the default false sends it down the register path.
     */
    private boolean isPwdReset;

    private AccountManager mAccountManager;

    /**
     * Extra keys written into the result bundle alongside the standard AccountManager keys.
     */
    private static final String KEY_STATUS = "Status";
    private static final String KEY_ACCESSTOKEN = "accessToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_password_layout);

        // retrieve data from intent
        Intent intent = getIntent();
        if (intent != null) {
            // The account and code extras are read only as a pair, so one without the other leaves
            // both fields null.
            if (intent.hasExtra("account") && intent.hasExtra("code")) {
                accountName = intent.getStringExtra("account");
                verifyCode = intent.getStringExtra("code");
            }
            // Reset mode needs both pwd_reset and processId to be present, although processId
            // itself is never read. The true default only matters if pwd_reset exists but is not a
            // boolean.
            if (intent.hasExtra("pwd_reset") && intent.hasExtra("processId")) {
                isPwdReset = intent.getBooleanExtra("pwd_reset", true);
            }
            if (intent.hasExtra("ticket")) {
                mTicket = intent.getStringExtra("ticket");
            }
        }
        initView();

        mAccountManager = AccountManager.get(this);
    }

    private void initView() {
        mTitle = findViewById(R.id.title);
        // accountName can be null here if the account and code extras were not both supplied.
        mTitle.setText(getString(R.string.input_pwd_page_title, accountName));

        mErrorLayout = findViewById(R.id.error_layout);
        mErrorMsg = findViewById(R.id.error_msg);

        mPassword = findViewById(R.id.pwd1);
        mPasswordConfirm = findViewById(R.id.pwd2);

        mSubmitBtn = findViewById(R.id.submit);
        // Plays the press and release animations for the confirm keys. Returning false lets the
        // normal click still fire.
        mSubmitBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (isOkKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Animator pressedAnim = loadPressedAnimator();
                    pressedAnim.setTarget(mSubmitBtn);
                    pressedAnim.start();
                } else if (isOkKey(keyCode) && event.getAction() == KeyEvent.ACTION_UP) {
                    Animator unPressedAnim = loadUnpressedAnimator();
                    unPressedAnim.setTarget(mSubmitBtn);
                    unPressedAnim.start();
                }
                return false;
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide error information
                showError(false, "");

                // check validation
                String pwd = mPassword.getText().toString();
                String pwdConfirm = mPasswordConfirm.getText().toString();

                // An empty field gets a toast rather than the inline error area, and nothing is
                // sent.
                if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdConfirm)) {
                    String errMsg = getString(R.string.oneplus_account_pwd_confirmpwd_cannot_be_empty);
                    ToastUtils.showShortToast(errMsg);
                    return;
                }

                // A mismatch, such as abc against abd, shows the inline error and sends nothing.
                if (!pwd.equals(pwdConfirm)) {
                    String errMsg = getString(R.string.oneplus_account_pwd_confirmpwd_are_not_same);
                    showError(true, errMsg);
                    return;
                }

                if (isPwdReset) {
                    // Only the reset path encrypts the password, using the public key embedded
                    // here. The register call further down passes pwd as typed.
                    String encryptPwd = RsaEncryptor.encrypt(mPassword.getText().toString(),
                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmX+bEIVJfGs9+Khz21zYlr4nFHCTj2JsHT1OgFAklhApmFAVkV9AzSx21RuXvO6Dn/6btsTtoVQUoe2qrkBUB5CELW6lIKaw25imRl6o6hd2mtprl+HM+zSS36bbugR8DEvFQFJxH4COd3WdhV7mB9t/csA0yhAl7h8he0G2FeQIDAQAB");
                    // call reset password api
                    AccountSdk.getInstance(InputPwdActivity.this).resetPwd(new ResetPwdParam(verifyCode,
                            encryptPwd,
                            mTicket), new IResetPwdCallback() {

                        @Override
                        public void onSuccess() {
                            ToastUtils.showShortToast(getString(R.string.oneplus_account_send_reset_pwd_successful));

                            // RESULT_OK tells the caller the reset went through before this screen
                            // closes.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onReset(AbstractResultData<ResetPwdData> data) {
                            // Any ret other than "1" is treated as a failure and its message is
                            // shown. Null data is ignored.
                            if (data != null && !"1".equals(data.getRet())) {
                                String errCode = data.getErrCode();
                                String errMsg = data.getErrMsg();
                                showError(true, errMsg);
                            }
                        }

                        @Override
                        public void onReset(ResetPwdResponse response) {
                            if (response != null && !"1".equals(response.getRet())) {
                                String errCode = response.getErrCode();
                                String errMsg = response.getErrMsg();
                                showError(true, errMsg);
                            }
                        }

                        // The failure, error and completion callbacks are empty, so only the paths
                        // above change the screen.
                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    // call register api
                    AccountSdk.getInstance(InputPwdActivity.this).register(new RegisterParam(verifyCode, pwd, RegisterParam.RegisterType.Email.getValue()),
                            new IRegisterCallback() {

                                // Shadows the activity's accountName; only this callback's copy
                                // gets assigned.
                                private String accountName;

                                @Override
                                public void onSuccess() {
                                    ToastUtils.showShortToast(getString(R.string.oneplus_account_error_info_register_successful));

                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onRegister(RegisterResponse response) {
                                    if (response != null) {
                                        // "1" means success. The returned email opens
                                        // UserInfoActivity, and the data is persisted before the
                                        // account is created below.
                                        if ("1".equals(response.getRet())) {
                                            accountName = response.getData().getEmail();
                                            Intent intent = new Intent(InputPwdActivity.this, UserInfoActivity.class);
                                            intent.putExtra("account", accountName);
                                            startActivity(intent);

                                            DataPersistenceManager.getInstance().persist(response.getData());
                                        } else {
                                            String errCode = response.getErrCode();
                                            String errMsg = response.getErrMsg();
                                            Logger.d(TAG, "errorCode=" + errCode + ", errorMsg=" + errMsg);
                                            showError(true, errMsg);
                                            // Returning here skips account creation and leaves the
                                            // screen open with the error shown.
                                            return;
                                        }
                                        // Builds the authenticator result: status, the standard
                                        // name, type and authtoken keys, the response's access
                                        // token, and the entered password.
                                        Bundle data = new Bundle();
                                        data.putString(KEY_STATUS, "OK");
                                        data.putString(AccountManager.KEY_ACCOUNT_NAME, response.getData().getEmail());
                                        data.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                                        // The auth token is read from PreferenceUtil, not from the
                                        // response; the response's own token goes under
                                        // accessToken instead.
                                        data.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                                        data.putString(KEY_ACCESSTOKEN, response.getData().getToken());
                                        data.putString("USER_PASS", pwd);

                                        Account account = new Account(response.getData().getEmail(), "com.oneplustv.account");
                                        // Creates the device account with the entered password and
                                        // no user data, then attaches the stored token under the
                                        // "Full access" token type.
                                        mAccountManager.addAccountExplicitly(account, pwd, null);
                                        mAccountManager.setAuthToken(account, "Full access", PreferenceUtil.getAuthToken());
                                        // Account visibility APIs exist from Android O, so
                                        // PackageUtils.setAccountVisible is applied only on those
                                        // releases.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            PackageUtils.setAccountVisible(mAccountManager, account);
                                        }
                                        // The same response data is persisted a second time, after
                                        // the account exists.
                                        DataPersistenceManager.getInstance().persist(response.getData());
                                        final Intent res = new Intent();
                                        res.putExtras(data);
                                        // AccountAuthenticatorActivity delivers these extras when
                                        // it finishes. This callback sets them but does not call
                                        // finish itself.
                                        setAccountAuthenticatorResult(res.getExtras());
                                        setResult(RESULT_OK, res);
                                    }

                                }

                                @Override
                                public void onRegister(AbstractResultData<RegisterData> data) {
                                    if (data != null) {
                                        if ("1".equals(data.getRet())) {
                                            accountName = data.getData().getEmail();
                                            Intent intent = new Intent(InputPwdActivity.this, UserInfoActivity.class);
                                            intent.putExtra("account", accountName);
                                            startActivity(intent);

                                            DataPersistenceManager.getInstance().persist(data);
                                        } else {
                                            String errCode = data.getErrCode();
                                            String errMsg = data.getErrMsg();
                                            Logger.d(TAG, "errorCode=" + errCode + ", errorMsg=" + errMsg);
                                            showError(true, errMsg);
                                            return;
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString(KEY_STATUS, "OK");
                                        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, data.getData().getEmail());
                                        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.oneplustv.account");
                                        bundle.putString(AccountManager.KEY_AUTHTOKEN, PreferenceUtil.getAuthToken());
                                        bundle.putString(KEY_ACCESSTOKEN, data.getData().getToken());
                                        bundle.putString("USER_PASS", pwd);

                                        Account account = new Account(data.getData().getEmail(), "com.oneplustv.account");
                                        mAccountManager.addAccountExplicitly(account, pwd, null);
                                        mAccountManager.setAuthToken(account, "Full access", PreferenceUtil.getAuthToken());
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            PackageUtils.setAccountVisible(mAccountManager, account);
                                        }
                                        DataPersistenceManager.getInstance().persist(data);
                                        final Intent res = new Intent();
                                        res.putExtras(bundle);
                                        setAccountAuthenticatorResult(res.getExtras());
                                        setResult(RESULT_OK, res);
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
                            });
                }
            }
        });
    }

    /**
     * true shows the error area with the message. false hides it and leaves the old text in place
     * until the next error.
     */
    private void showError(boolean showErrorLayout, String errorMsg) {
        if (showErrorLayout) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorMsg.setText(errorMsg);
        } else {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each key press inflates a fresh animator from resources rather than reusing one.
     */
    private Animator loadPressedAnimator() {
        return AnimatorInflater.loadAnimator(InputPwdActivity.this, R.animator.button_pressed);
    }

    private Animator loadUnpressedAnimator() {
        return AnimatorInflater.loadAnimator(InputPwdActivity.this, R.animator.button_unpressed);
    }

    /**
     * Both D-pad center and Enter count as the confirm key.
     */
    private boolean isOkKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER;
    }
}
