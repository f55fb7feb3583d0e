/*
 * Runs two sign-in paths side by side from onCreate: a QR code is fetched at once and polled
 * through mHandler, while the form waits for an e-mail and password. When the gateway refuses a
 * password sign-in with the picture errCode, the screen stores the ticket and shows the picture,
 * then sends the sign-in again once the typed characters verify. A mailed code for registering or
 * resetting yields a ticket that the next button hands to InputPwdActivity, whose answer returns
 * through onActivityResult. Each sign-in ends in finishSignIn; the QR and password paths go
 * through signedIn first, which records the account from the gateway's token.
 */
package com.ixlalor.tv.library.account.common.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.callback.IGetImageCodeCallback;
import com.ixlalor.tv.library.account.callback.IGetQRCodeCallback;
import com.ixlalor.tv.library.account.callback.ILoginCallback;
import com.ixlalor.tv.library.account.callback.IRegisterCodeCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdGetVerifyCodeCallback;
import com.ixlalor.tv.library.account.callback.IVerifyImageCodeCallback;
import com.ixlalor.tv.library.account.model.GetQRCodeData;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.ClientApi;
import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.QRCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.VerifyImageCodeResponse;
import com.ixlalor.tv.library.account.retrofit.params.QRCodeLoginParam;
import com.ixlalor.tv.library.account.util.PackageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The TV's sign-in screen: e-mail and password (with the picture code when the gateway asks for
 * it), or the QR code confirmed on a phone; from here the user also registers or resets the
 * password with a code mailed to them. A sign-in adds the account and answers the caller of the
 * authenticator; backing out answers it with a cancel.
 */
public class LoginActivity extends AccountAuthenticatorActivity {
    public static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * The account type that every Account created here gets and that every result bundle names.
     */
    private static final String ACCOUNT_TYPE = "com.oneplustv.account";
    /**
     * The gateway's errCode for a sign-in that needs the characters of a picture first.
     */
    private static final String ERR_IMAGE_CODE_REQUIRED = "IMAGE_CODE_REQUIRED";
    /**
     * The poll reply meaning no phone has confirmed the code yet; only this errCode, or a success,
     * keeps the polling going.
     */
    private static final String ERR_QRCODE_HAS_NOT_LOGIN = "QRCODE_HAS_NOT_LOGIN";
    /**
     * Milliseconds between QR polls, three seconds.
     */
    private static final long QRCODE_SYNC_INTERVAL = 3000;
    /**
     * Request codes that tell onActivityResult whether InputPwdActivity ran for registering or for
     * a reset.
     */
    private static final int REQUEST_REGISTER = 1;
    private static final int REQUEST_RESET_PWD = 2;

    private EditText mAccount;
    private EditText mPassword;
    private EditText mImageCode;
    private EditText mCode;
    private LinearLayout mImageCodeLayout;
    private LinearLayout mCodeLayout;
    private ImageView mImageCodeImg;
    private TextView mError;
    private TextView mCodeTitle;
    private TextView mQRCode;

    /**
     * Ticket of the picture challenge; a login reply with the picture errCode sets it, and both
     * the picture request and its verification send it.
     */
    private String mImageCodeTicket;
    /**
     * Ticket of the mailed register or reset code; only showCode sets it, and the next button
     * passes it to InputPwdActivity.
     */
    private String mCodeTicket;
    /**
     * Null until the first GET_CODE reply, so that request sends no code; after it, every poll
     * sends the code being shown.
     */
    private String mQRCodeValue;
    /**
     * Decides which extras and request code the next button uses, reset or register.
     */
    private boolean isPwdReset;

    private AccountManager mAccountManager;
    /**
     * Created on the thread that constructs the activity and bound to its looper, so the polls run
     * on the UI thread and can touch views.
     */
    private final Handler mHandler = new Handler();
    /**
     * Kept in a field so that onDestroy can remove a pending poll by identity.
     */
    private final Runnable mSyncQRCode = new Runnable() {
        @Override
        public void run() {
            requestQRCode(QRCodeLoginParam.QRType.SYNC_CODE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oneplus_account_login_layout);
        mAccountManager = AccountManager.get(this);
        initView();

        Intent intent = getIntent();
        // A caller can prefill the account field, and an expired-session flag shows the expired
        // message first.
        if (intent.hasExtra("ACCOUNT_NAME")) {
            mAccount.setText(intent.getStringExtra("ACCOUNT_NAME"));
        }
        if (intent.getBooleanExtra("ACCOUNT_EXPIRED", false)) {
            showError(getString(R.string.oneplus_account_login_expired));
        }
        // Starts the QR chain right away, so the code is on screen while the user may still type a
        // password.
        requestQRCode(QRCodeLoginParam.QRType.GET_CODE);
    }

    private void initView() {
        mAccount = findViewById(R.id.login_account);
        mPassword = findViewById(R.id.login_password);
        mImageCodeLayout = findViewById(R.id.login_image_code_layout);
        mImageCode = findViewById(R.id.login_image_code);
        mImageCodeImg = findViewById(R.id.login_image_code_img);
        mError = findViewById(R.id.login_error);
        mCodeLayout = findViewById(R.id.login_code_layout);
        mCodeTitle = findViewById(R.id.login_code_title);
        mCode = findViewById(R.id.login_code);
        mQRCode = findViewById(R.id.login_qrcode);

        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mError.setVisibility(View.GONE);
                // While the picture is shown, submit checks its characters first; verifyImageCode
                // sends the sign-in again by itself.
                if (mImageCodeLayout.getVisibility() == View.VISIBLE) {
                    verifyImageCode();
                } else {
                    login();
                }
            }
        });
        findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode(false);
            }
        });
        findViewById(R.id.login_reset_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode(true);
            }
        });
        findViewById(R.id.login_code_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, InputPwdActivity.class);
                intent.putExtra("account", mAccount.getText().toString());
                intent.putExtra("code", mCode.getText().toString());
                intent.putExtra("ticket", mCodeTicket);
                // For a reset, the ticket also goes as processId; for registering it goes only as
                // ticket.
                if (isPwdReset) {
                    intent.putExtra("pwd_reset", true);
                    intent.putExtra("processId", mCodeTicket);
                }
                startActivityForResult(intent, isPwdReset ? REQUEST_RESET_PWD : REQUEST_REGISTER);
            }
        });
    }

    private void login() {
        // Captured before the call, so the password stored with the account is the one that was
        // sent, even if the field changes while waiting.
        final String pwd = mPassword.getText().toString();
        Map<String, Object> params = new HashMap<>();
        params.put("account", mAccount.getText().toString());
        params.put("password", pwd);
        ClientApi.getInstance(this).loginByGateway(params, new ILoginCallback() {
            @Override
            public void onLogin(LoginResponse response) {
                LoginData data = response.getData();
                if ("1".equals(response.getRet()) && data != null) {
                    signedIn(data.getEmail(), data.getToken(), pwd, data);
                } else if (ERR_IMAGE_CODE_REQUIRED.equals(response.getErrCode()) && data != null) {
                    mImageCodeTicket = data.getTicket();
                    requestImageCode();
                }
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onError(Throwable e) {
                // Transport or server errors show their message under the form.
                showError(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void requestImageCode() {
        Map<String, Object> params = new HashMap<>();
        // Asks for a 200 by 80 picture for the stored ticket.
        params.put("width", 200);
        params.put("height", 80);
        params.put("ticket", mImageCodeTicket);
        ClientApi.getInstance(this).getImageCodeByGateway(params, new IGetImageCodeCallback() {
            @Override
            public void onImageGot(byte[] image) {
                mImageCodeImg.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                // The layout appears only after the picture arrives, and its visibility is what
                // switches the submit button to verification.
                mImageCodeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onError(Throwable e) {
                showError(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Once the gateway has the right characters for the ticket, the sign-in is sent again.
     */
    private void verifyImageCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("imageCode", mImageCode.getText().toString());
        params.put("ticket", mImageCodeTicket);
        ClientApi.getInstance(this).verifyImageCodeByGateway(params, new IVerifyImageCodeCallback() {
            @Override
            public void onVerifyResult(VerifyImageCodeResponse response) {
                if ("1".equals(response.getRet()) && response.getData() != null) {
                    // Hiding the layout first puts the submit button back on plain sign-in for
                    // later presses.
                    mImageCodeLayout.setVisibility(View.GONE);
                    login();
                }
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onError(Throwable e) {
                // A wrong answer gets a new picture.
                showError(e.getMessage());
                requestImageCode();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * GET_CODE shows a new code; SYNC_CODE asks, every few seconds, whether a phone confirmed it.
     */
    private void requestQRCode(final QRCodeLoginParam.QRType type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type.getValue());
        params.put("qrcode", mQRCodeValue);
        ClientApi.getInstance(this).getAndSyncQRCodeByGateway(params, new IGetQRCodeCallback() {
            @Override
            public void onQRCodeGot(QRCodeResponse response) {
                GetQRCodeData data = response.getData();
                // A reply that arrives while the screen is closing stops the chain here, before it
                // can sign in or schedule another poll.
                if (isFinishing()) {
                    return;
                }
                if ("1".equals(response.getRet()) && data != null) {
                    // A successful poll means a phone confirmed the code; no password is involved,
                    // so the account is stored without one.
                    if (type == QRCodeLoginParam.QRType.SYNC_CODE) {
                        signedIn(data.getEmail(), data.getToken(), null, data);
                        return;
                    }
                    // A successful GET_CODE shows the code, then falls through to schedule the
                    // first poll.
                    mQRCodeValue = data.getQrcode();
                    mQRCode.setText(mQRCodeValue);
                } else if (!ERR_QRCODE_HAS_NOT_LOGIN.equals(response.getErrCode())) {
                    return;
                }
                // For example, once the code is shown, a poll runs every 3000 ms until one
                // succeeds, a reply carries another errCode, or the activity is destroyed.
                mHandler.postDelayed(mSyncQRCode, QRCODE_SYNC_INTERVAL);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, and the form is left as it is.
                Logger.d(TAG, "QR code: " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Mails a code to the typed e-mail for registering, or for resetting its password; the user
     * then types it and goes on to choose the password.
     */
    private void requestCode(final boolean reset) {
        // Clears an earlier error before asking for a new code.
        mError.setVisibility(View.GONE);
        // Captured so the code title names the address the code went to, even if the field is
        // edited later.
        final String account = mAccount.getText().toString();
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        if (reset) {
            ClientApi.getInstance(this).resetPwdCodeByGateway(params, new IResetPwdGetVerifyCodeCallback() {
                @Override
                public void onVerifyCodeGot(ResetPwdCodeResponse response) {
                    if ("1".equals(response.getRet()) && response.getData() != null) {
                        showCode(true, account, response.getData().getTicket());
                    }
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onError(Throwable e) {
                    showError(e.getMessage());
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            ClientApi.getInstance(this).registerCodeByGateway(params, new IRegisterCodeCallback() {
                @Override
                public void onRegisterCode(RegisterCodeResponse response) {
                    if ("1".equals(response.getRet()) && response.getData() != null) {
                        showCode(false, account, response.getData().getTicket());
                    }
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onError(Throwable e) {
                    showError(e.getMessage());
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    private void showCode(boolean reset, String account, String ticket) {
        // These two values tell the next button which flow and ticket the typed code belongs to.
        isPwdReset = reset;
        mCodeTicket = ticket;
        mCodeTitle.setText(getString(R.string.oneplus_account_login_code_sent, account));
        // The code field is emptied so that a code from an earlier request is not sent with the
        // new ticket.
        mCode.setText("");
        mCodeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Registering signs in (InputPwdActivity has added the account); after a reset the user signs
     * in with the new password.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or failed run of InputPwdActivity leaves this screen as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        // After a reset this only hides the code step, and the user then signs in with the new
        // password.
        mCodeLayout.setVisibility(View.GONE);
        if (requestCode == REQUEST_REGISTER) {
            // No token is known here, so the result carries a null token and the account screen is
            // skipped.
            finishSignIn(mAccount.getText().toString(), null, false);
        }
    }

    private void signedIn(String email, String token, String pwd, ResponseData data) {
        Account account = new Account(email, ACCOUNT_TYPE);
        // pwd is null on the QR path; in both paths the token is stored under the "Full access"
        // token type.
        mAccountManager.addAccountExplicitly(account, pwd, null);
        mAccountManager.setAuthToken(account, "Full access", token);
        // Runs only on API 26 and later, where accounts have per-package visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageUtils.setAccountVisible(mAccountManager, account);
        }
        // The gateway data is stored where AccountSdk's isLogin and account getters read it.
        DataPersistenceManager.getInstance().persist(data);
        finishSignIn(email, token, true);
    }

    /**
     * Answers the authenticator's caller. Unless an app asked through the account SDK, the
     * account screen follows.
     */
    private void finishSignIn(String email, String token, boolean showAccount) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, email);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        // The same bundle goes out on two channels: the authenticator response, which is answered
        // when the activity finishes, and the activity result for a caller that used
        // startActivityForResult.
        setAccountAuthenticatorResult(result);
        setResult(RESULT_OK, new Intent().putExtras(result));

        Intent intent = getIntent();
        // The from_auth_sdk extra suppresses the account screen; otherwise the caller's package
        // and out-of-box flag are forwarded to it.
        if (showAccount && !intent.getBooleanExtra("from_auth_sdk", false)) {
            Intent userInfo = new Intent(this, UserInfoActivity.class);
            userInfo.putExtra("account", email);
            userInfo.putExtra("SHOW_FORM_PACKAGE", intent.getStringExtra("SHOW_FORM_PACKAGE"));
            userInfo.putExtra("start_from_oobe", intent.getBooleanExtra("start_from_oobe", false));
            startActivity(userInfo);
        }
        // Finishing also sends the authenticator result set above.
        finish();
    }

    private void showError(String errorMsg) {
        mError.setText(errorMsg);
        mError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // This drops a poll already waiting in the queue; a request already in flight is stopped
        // by the isFinishing check in its reply.
        mHandler.removeCallbacks(mSyncQRCode);
        super.onDestroy();
    }
}
