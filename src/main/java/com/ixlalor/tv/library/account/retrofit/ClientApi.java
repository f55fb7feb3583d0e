/*
 * Runs account authorization and gateway calls as RxJava streams on the io scheduler that retry up
 * to five more times and report to a per-call callback on the main thread. OAuth-style calls use
 * the Retrofit service or the static client left by the V2 calls. Gateway calls first ensure a
 * client-credentials token in mAccessTokenHolder, then send a blocking named request; ret "1"
 * means success, and two auth error codes clear the token and restart the call.
 * registerCodeByGateway must precede registerByGateway, which sends the ticket it stores, and
 * every completion and error also reaches the SDK-wide callback in AccountSdk if registered.
 */
package com.ixlalor.tv.library.account.retrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ixlalor.alita.sdk.client.AlitaClient;
import com.ixlalor.alita.sdk.enums.ClientType;
import com.ixlalor.alita.sdk.enums.GrantType;
import com.ixlalor.alita.sdk.enums.ResponseType;
import com.ixlalor.alita.sdk.request.BaseRequest;
import com.ixlalor.alita.sdk.request.SdkAuthorizeRequest;
import com.ixlalor.alita.sdk.request.TokenRequest;
import com.ixlalor.alita.sdk.response.SdkAuthorizeResponse;
import com.ixlalor.alita.sdk.response.TokenResponse;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.api.AccountApi;
import com.ixlalor.tv.library.account.broadcast.AccountBroadcastUtil;
import com.ixlalor.tv.library.account.callback.IApiRouterAuthUserInfoCallback;
import com.ixlalor.tv.library.account.callback.IApiRouterAuthUserInfoCallbackV2;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenVerifyCallback;
import com.ixlalor.tv.library.account.callback.IAuthCodeCallback;
import com.ixlalor.tv.library.account.callback.IAuthGetUserInfoCallback;
import com.ixlalor.tv.library.account.callback.IAuthRefreshTokenCallback;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.callback.IBindDeviceCallBack;
import com.ixlalor.tv.library.account.callback.ICallback;
import com.ixlalor.tv.library.account.callback.IGetImageCodeCallback;
import com.ixlalor.tv.library.account.callback.IGetQRCodeCallback;
import com.ixlalor.tv.library.account.callback.IGetRccInfoCallBack;
import com.ixlalor.tv.library.account.callback.ILoginCallback;
import com.ixlalor.tv.library.account.callback.ILogoutCallback;
import com.ixlalor.tv.library.account.callback.IQueryUserByTokenCallback;
import com.ixlalor.tv.library.account.callback.IRegisterCallback;
import com.ixlalor.tv.library.account.callback.IRegisterCodeCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdGetVerifyCodeCallback;
import com.ixlalor.tv.library.account.callback.IVerifyImageCodeCallback;
import com.ixlalor.tv.library.account.constants.WebConstants;
import com.ixlalor.tv.library.account.model.AbstractAuthResultData;
import com.ixlalor.tv.library.account.model.AccessTokenData;
import com.ixlalor.tv.library.account.model.ApiRouterUserInfoData;
import com.ixlalor.tv.library.account.model.AuthAccessTokenVerifyData;
import com.ixlalor.tv.library.account.model.AuthCodeData;
import com.ixlalor.tv.library.account.model.AuthUserInfoData;
import com.ixlalor.tv.library.account.model.RefreshTokenData;
import com.ixlalor.tv.library.account.model.UserInfoByTokenData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.persist.credentials.AccountProvider;
import com.ixlalor.tv.library.account.retrofit.exception.ApiException;
import com.ixlalor.tv.library.account.retrofit.gateway.model.AuthHTRequestModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.AuthTokenModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.BindDeviceModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.GetImageCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.GetRccInfoModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.GetUserInfoModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.LoginModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.LogoutModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.QRCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.RegisterCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.RegisterModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.ResetPwdCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.ResetPwdModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.VerifyImageCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthHTResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.BindDeviceResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetImageCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetRccInfoResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetUserInfoResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LogoutResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.QRCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.VerifyImageCodeResponse;
import com.ixlalor.tv.library.account.retrofit.params.ApiRouterAuthUserInfoParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthAccessTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthUserInfoParam;
import com.ixlalor.tv.library.account.retrofit.params.PublicParams;
import com.ixlalor.tv.library.account.retrofit.params.QRCodeLoginParam;
import com.ixlalor.tv.library.account.util.AccessTokenHolder;
import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.util.PreferenceUtil;
import com.ixlalor.tv.library.account.util.PrintUtils;
import com.ixlalor.tv.library.account.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * Instances come only through getInstance. Most of what the calls depend on is static: the
 * Retrofit service, the V2 client, the base URL and the context. Every caller therefore shares
 * them, while the gateway token holder and the register ticket live on the single instance.
 */
public class ClientApi {

    private static final String TAG = ClientApi.class.getSimpleName();

    /**
     * Host the Retrofit service is built against. It starts at the overseas host, which matches
     * the default isOversea of true, and init is the only code here that changes it. Because the
     * field is public and mutable, any write also changes what the next constructor call builds
     * against.
     */
    public static String BASE_URL = WebConstants.Host.OS;
    /**
     * Passed to every retry operator below. After the first failure the stream is resubscribed up
     * to five more times, so an error reaches the error consumer only after six failed attempts.
     * Example: two failures followed by a success deliver only the success, and the callback never
     * learns of the failures.
     */
    private static final int RETRY_TIMES = 5;
    /**
     * Application context shared by all calls. It is set by init or by the first constructor that
     * sees a non-null context. It backs string lookup, the connectivity service, AccountSdk
     * lookups and the account broadcasts.
     */
    private static Context sAppCtx;
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile ClientApi sInstance;
    /**
     * In-memory copy of the gateway access token that every request helper sends with its call. It
     * is created only when the constructor gets a non-null context. fetchAccessToken fills it and
     * clearAccessToken empties it.
     */
    private AccessTokenHolder mAccessTokenHolder;
    /**
     * Region flag that starts true, matching the initial BASE_URL. init compares against it so the
     * Retrofit service is rebuilt only when the region really changes.
     */
    private static boolean isOversea = true;

    /**
     * Retrofit service for the OAuth-style calls. It is static and shared, and it is replaced both
     * by init on a region change and by the constructor, each time from the current BASE_URL.
     */
    private static AccountApi mAccountService;
    /**
     * Fetched lazily by checkNetworkConnected on first use and reused after that.
     */
    private ConnectivityManager mConnectivityManager;
    /**
     * Ticket from the latest successful registerCodeByGateway reply. registerByGateway sends it
     * with the user's code and password, so the code request has to finish first. Until then it
     * stays empty.
     */
    private String mLastRegisterCodeTicket = "";

    /**
     * Value of ret that marks a gateway or api-router reply as successful. Any other value,
     * including null, is handled as a failure by the consumers below.
     */
    private static final String RES_OK = "1";
    private static final String RES_NOK = "0";

    /**
     * Error code handed to IAuthAccessTokenCallback.onFailure when an access token stream ends
     * with a throwable instead of a reply. It is paired with the throwable's message, or its stack
     * trace text when the message is empty.
     */
    private static final String AUTH_EXP_ERROR_CODE = "10005000";
    /**
     * OAuth client for the V2 calls, holding the client id, secret and private key it was built
     * with. authCodeV2 replaces it on every call, authAccessTokenV2 builds one only when none
     * exists, and apiRouterGetUserInfoV2 fails without one. The gateway helpers never read it;
     * they get their own client from AlitaClientUtil.
     */
    private static AlitaClient client = null;


    /**
     * Records the application context and selects the region. Only a change of region rebuilds the
     * shared service. With the default flag true, init(ctx, true) leaves the service untouched,
     * while init(ctx, false) switches BASE_URL to the other host and rebuilds it. A null context
     * leaves any earlier context in place.
     */
    public static void init(Context context, boolean isOversea) {
        Logger.i(TAG, "Model init!");
        if (context != null) {
            sAppCtx = context.getApplicationContext();
        }
        if (isOversea != ClientApi.isOversea) {
            ClientApi.isOversea = isOversea;
            ClientApi.BASE_URL = isOversea ? WebConstants.Host.OS: "https://open.accounts.example/";
            // Built from a fresh Retrofit with the new base URL. An instance created before this
            // call also sees the new service, because the field is static.
            ClientApi.mAccountService = RetrofitManager.newRetrofit().newBuilder().baseUrl(BASE_URL).build().create(AccountApi.class);
        }
    }

    /**
     * Throws when the device has no active network that is connected or connecting, so the gateway
     * flows fail before any request is sent. If the connectivity service cannot be obtained, it
     * only logs and lets the call go on.
     */
    private void checkNetworkConnected() throws Exception {
        if (mConnectivityManager == null) {
            if (sAppCtx != null) {
                mConnectivityManager = (ConnectivityManager) sAppCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        }
        if (mConnectivityManager == null) {
            Logger.d(TAG, "get connectivity service failed.");
        } else {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            // The message is read from resources before the check. sAppCtx is non-null on this
            // path, because the manager could only have come from it.
            String exceptionMsg = sAppCtx.getString(R.string.oneplus_account_network_unavailable);
            // A missing NetworkInfo means there is no active network at all. A network that is
            // still connecting is accepted.
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                throw new Exception(exceptionMsg);
            }
        }
    }

    /**
     * Double-checked locking. The context is used only by the call that creates the instance;
     * later calls return the same object whatever context they pass.
     */
    public static ClientApi getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ClientApi.class) {
                if (sInstance == null) {
                    sInstance = new ClientApi(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Private, so instances come only from getInstance. A null context builds nothing: the service
     * is not rebuilt and mAccessTokenHolder stays null. The first getInstance call therefore needs
     * a real context for the gateway flows to work.
     */
    private ClientApi(Context context) {
        if (context != null) {
            mAccountService = RetrofitManager.newRetrofit().newBuilder().baseUrl(BASE_URL).build().create(AccountApi.class);
            if (null == sAppCtx) {
                // A context already stored by init wins; the constructor fills it only when init
                // has not run.
                sAppCtx = context.getApplicationContext();
            }
            mAccessTokenHolder = new AccessTokenHolder();
        }
    }

    // Hides a secret value in log output
    private static String maskSecret(String secret) {
        // Null and empty both map to "", and anything else maps to "***". Logs then show whether a
        // token was present without its value.
        return TextUtils.isEmpty(secret) ? "" : "***";
    }

    /**
     * Requests an authorization code through the Retrofit service, sending the signed-in user's
     * token from AccountSdk along with the caller's params. A reply with an empty error field is
     * success. A non-null callback gets onAuthCode with the reply first, then onSuccess or the
     * no-argument onFailure, and then onComplete.
     */
    public void authCode(Map<String, Object> params, final IAuthCodeCallback callback) {
        // The user token is read once, when this method runs. Retries resubscribe to the same
        // request and do not pick up a newer token.
        mAccountService.authorize(AccountSdk.getInstance(sAppCtx).getAccessToken(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(new Consumer<AuthCodeData>() {
                               @Override
                               public void accept(AuthCodeData result) {
                                   if (null != result) {
                                       Logger.d(TAG, "authCode result -- " + result);
                                       // Success is decided only by the error field; null and
                                       // empty both count as success.
                                       boolean isSuccess = TextUtils.isEmpty(result.getError());
                                       if (null != callback) {
                                           callback.onAuthCode(result);
                                           if (!isSuccess) {
                                               callback.onFailure();
                                           } else {
                                               callback.onSuccess();
                                           }
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   Logger.i(TAG, "authCode failure! error msg=" + throwable.getMessage());
                                   // Transport failures arrive here only after the retry attempts
                                   // are used up. onError forwards them to this callback and to
                                   // the SDK-wide one.
                                   onError(callback, throwable);
                               }
                           }, new Action() {
                               @Override
                               public void run() {
                                   Logger.i(TAG, "authCode complete!");
                                   onComplete(callback);
                               }
                           }
                );
    }

    /**
     * V2 flow that asks the OAuth SDK for an authorization code for a TV client. It first replaces
     * the static client with one built from the params' credentials against the v2 auth host, so
     * later V2 calls use these credentials. The reply is converted to AuthCodeData. Unlike
     * authCode, a failure reports the error and description through the two-argument onFailure.
     */
    public void authCodeV2(AuthCodeParam params, final IAuthCodeCallback callback) {
        String url = WebConstants.Host.AuthHost + "v2/";
        // Built on the calling thread before the stream starts, so params must be non-null here.
        client = new AlitaClient(url, params.getClientId(), params.getClientSecret(), params.getPrivateKey());

        // Observable.create defers the SDK call until subscription. The call therefore runs on the
        // io thread chosen by subscribeOn, and each retry runs it again.
        Observable.create(new ObservableOnSubscribe<SdkAuthorizeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SdkAuthorizeResponse> emitter) {
                SdkAuthorizeRequest request = new SdkAuthorizeRequest();
                String userAccessToken = AccountSdk.getInstance(sAppCtx).getAccessToken();// 用户登录态ak
                Log.d(TAG, "USER TOKEN IS: " + maskSecret(userAccessToken));
                request.setResponseType(ResponseType.CODE);// 响应模式为code
                request.setUserToken(userAccessToken); // 代表某个授权用户
                request.setClientType(ClientType.TV_APP);// TV端用户,客户端类型
                // Blocking SDK call on the io thread. An exception thrown from it becomes onError
                // through Observable.create and triggers the retry, which reruns this whole body
                // with the same static client.
                SdkAuthorizeResponse response = client.getSdkAuthorizeCode(request);
                emitter.onNext(response);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(new Consumer<SdkAuthorizeResponse>() {
                               @Override
                               public void accept(SdkAuthorizeResponse result) {
                                   if (null != result) {
                                       Logger.d(TAG, "authCode result -- " + JSON.toJSONString(result));
                                       // The success test reads the raw SDK response, while the
                                       // callback receives the converted copy.
                                       boolean isSuccess = TextUtils.isEmpty(result.getError());
                                       // Round trip through fastjson: the response is serialized
                                       // and read back as AuthCodeData, so fields are matched by
                                       // their JSON names.
                                       AuthCodeData data = parseSdkAuthorizeResponseToAuthCodeData(JSON.toJSONString(result));
                                       if (null != callback) {
                                           callback.onAuthCode(data);
                                           if (!isSuccess) {
                                               callback.onFailure(data.getError(), data.getErrorDescription());
                                           } else {
                                               callback.onSuccess();
                                           }
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   Logger.i(TAG, "authCode failure! error msg=" + throwable.getMessage());
                                   onError(callback, throwable);
                               }
                           }, new Action() {
                               @Override
                               public void run() {
                                   Logger.i(TAG, "authCode complete!");
                                   onComplete(callback);
                               }
                           }
                );
    }

    /**
     * Exchanges the caller's params for an access token through the Retrofit service. A reply with
     * a non-empty error triggers both onFailure variants and notifyAuthFailure. A transport
     * failure triggers onError and then onFailure with AUTH_EXP_ERROR_CODE, so a caller that
     * listens only to the two-argument onFailure hears about both kinds.
     */
    public void authAccessToken(Map<String, Object> params, final IAuthAccessTokenCallback callback) {
        mAccountService.requestAccessToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(new Consumer<AccessTokenData>() {
                               @Override
                               public void accept(AccessTokenData result) {
                                   if (null != result) {
                                       Logger.d(TAG, "authAccessToken result -- " + result);
                                       boolean isSuccess = TextUtils.isEmpty(result.getError());
                                       if (null != callback) {
                                           callback.onAuthAccessToken(result);
                                           if (!isSuccess) {
                                               callback.onFailure();
                                               // Called right after the no-argument version, so an
                                               // implementation of both hears about the same
                                               // failure twice.
                                               callback.onFailure(result.getError(), result.getErrorDescription());
                                               notifyAuthFailure(result);
                                           } else {
                                               callback.onSuccess();
                                           }
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   Logger.i(TAG, "authAccessToken failure! error msg=" + throwable.getMessage());
                                   // Example: a throwable with the message "timeout" leads to
                                   // onError(throwable) followed by onFailure("10005000",
                                   // "timeout"). A throwable without a message sends its stack
                                   // trace text instead.
                                   onError(callback, throwable);
                                   if (callback != null) {
                                       callback.onFailure(AUTH_EXP_ERROR_CODE, getMessage(throwable));
                                   }
                               }
                           }, new Action() {
                               @Override
                               public void run() {
                                   Logger.i(TAG, "authAccessToken complete!");
                                   onComplete(callback);
                               }
                           }
                );
    }

    /**
     * V2 token exchange for an authorization code. It reuses the static client when one exists, so
     * after authCodeV2 the credentials in these params are ignored. They are used only when no
     * client exists yet.
     */
    public void authAccessTokenV2(AuthAccessTokenParam params, final IAuthAccessTokenCallback callback) {
        if (client == null) {
            String url = WebConstants.Host.AuthHost + "v2/";
            client = new AlitaClient(url, params.getClientId(), params.getClientSecret(), params.getPrivateKey());
        }
        Observable.create(new ObservableOnSubscribe<TokenResponse>() {
            @Override
            public void subscribe(ObservableEmitter<TokenResponse> emitter) {
                TokenRequest request = new TokenRequest();
                request.setGrantType(GrantType.AUTHORIZATION_CODE);// 授权码模式下为AUTHORIZATION_CODE
                request.setCode(params.getCode()); // 授权码模式问用户授权成功后的回调code值
                // The code is read from params inside the io-thread body, so each retry sends the
                // same code again.
                TokenResponse response = client.getAccessToken(request);
                emitter.onNext(response);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(new Consumer<TokenResponse>() {
                               @Override
                               public void accept(TokenResponse result) {
                                   if (null != result) {
                                       // Logs only the error field, so the token itself never
                                       // reaches the log.
                                       Logger.d(TAG, "authAccessToken result -- error " + result.getError());
                                       boolean isSuccess = TextUtils.isEmpty(result.getError());
                                       if (null != callback) {
                                           Logger.d(TAG, "calling IAuthAccessTokenCallback.onAuthAccessToken...");
                                           // Converted only when a callback exists. fastjson maps
                                           // the SDK field names onto AccessTokenData.
                                           AccessTokenData data = parseTokenResponseToAccessTokenData(JSON.toJSONString(result));
                                           callback.onAuthAccessToken(data);
                                           if (!isSuccess) {
                                               // The error code comes from the raw response and the
                                               // description from the converted data.
                                               // notifyAuthFailure then forwards the converted pair
                                               // to the SDK-wide callback.
                                               callback.onFailure(result.getError(), data.getErrorDescription());
                                               notifyAuthFailure(data);
                                           } else {
                                               callback.onSuccess();
                                           }
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   Logger.i(TAG, "authAccessToken failure! error msg=" + throwable.getMessage());
                                   onError(callback, throwable);
                                   if (callback != null) {
                                       callback.onFailure(AUTH_EXP_ERROR_CODE, getMessage(throwable));
                                   }
                               }
                           }, new Action() {
                               @Override
                               public void run() {
                                   Logger.i(TAG, "authAccessToken complete!");
                                   onComplete(callback);
                               }
                           }
                );
    }

    /**
     * Parses the JSON text into a fastjson object and maps it onto AccessTokenData. Only the V2
     * token reply uses it.
     */
    private AccessTokenData parseTokenResponseToAccessTokenData(String jsonString) {
        return JSON.parseObject(jsonString).toJavaObject(AccessTokenData.class);
    }

    /**
     * Same mapping for the V2 authorize reply, producing AuthCodeData.
     */
    private AuthCodeData parseSdkAuthorizeResponseToAuthCodeData(String jsonString) {
        return JSON.parseObject(jsonString).toJavaObject(AuthCodeData.class);
    }

    /**
     * Checks a token with the service. A reply with an error calls the no-argument onFailure and
     * notifyAuthFailure, so the SDK-wide callback learns of a rejected token even when this
     * callback ignores it.
     */
    public void authAccessTokenVerify(String accessToken, final IAuthAccessTokenVerifyCallback callback) {
        mAccountService.verifyAccessToken(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(new Consumer<AuthAccessTokenVerifyData>() {
                               @Override
                               public void accept(AuthAccessTokenVerifyData result) {
                                   if (null != result) {
                                       Logger.d(TAG, "authAccessTokenVerify result -- " + result);
                                       boolean isSuccess = TextUtils.isEmpty(result.getError());
                                       if (null != callback) {
                                           callback.onVerifyResult(result);
                                           if (!isSuccess) {
                                               callback.onFailure();
                                               notifyAuthFailure(result);
                                           } else {
                                               callback.onSuccess();
                                           }
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   Logger.i(TAG, "authAccessTokenVerify failure! error msg=" + throwable.getMessage());
                                   onError(callback, throwable);
                               }
                           }, new Action() {
                               @Override
                               public void run() {
                                   Logger.i(TAG, "authAccessTokenVerify complete!");
                                   onComplete(callback);
                               }
                           }
                );
    }

    /**
     * Refreshes a token with the caller's params. Handling matches authAccessTokenVerify, with
     * onAuthTokenRefresh receiving the reply before the outcome call.
     */
    public void authRefreshToken(Map<String, Object> params, final IAuthRefreshTokenCallback callback) {
        mAccountService.refreshAccessToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(new Consumer<RefreshTokenData>() {
                               @Override
                               public void accept(RefreshTokenData result) {
                                   if (null != result) {
                                       Logger.d(TAG, "authRefreshToken result -- " + result);
                                       boolean isSuccess = TextUtils.isEmpty(result.getError());
                                       if (null != callback) {
                                           callback.onAuthTokenRefresh(result);
                                           if (!isSuccess) {
                                               callback.onFailure();
                                               notifyAuthFailure(result);
                                           } else {
                                               callback.onSuccess();
                                           }
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   Logger.i(TAG, "authRefreshToken failure! error msg=" + throwable.getMessage());
                                   onError(callback, throwable);
                               }
                           }, new Action() {
                               @Override
                               public void run() {
                                   Logger.i(TAG, "authRefreshToken complete!");
                                   onComplete(callback);
                               }
                           }
                );
    }

    /**
     * Chains two service calls. The params first drive an access token request, and flatMap turns
     * a good token reply into a user info request. Because retry sits after flatMap, each retry
     * repeats both requests, not only the one that failed.
     */
    public void authGetUserInfoV2(Map<String, Object> params, final IAuthGetUserInfoCallback callback) {
       mAccountService.requestAccessToken(params)
                .flatMap(new Function<AccessTokenData, ObservableSource<AuthUserInfoData>>() {
                    @Override
                    public ObservableSource<AuthUserInfoData> apply(AccessTokenData accessTokenData) {
                        // Stays empty when the token reply is null, and the user info request then
                        // goes out with an empty token.
                        String accessToken = "";
                        if (null != accessTokenData) {
                            accessToken = accessTokenData.getAccessToken();
                            Logger.d(TAG, "authGetUserInfoV2: accessToken="+maskSecret(accessToken));
                        }

                        // A token reply carrying an error ends the chain with an ApiException.
                        // After the retries it reaches onError, which shows a toast with the code
                        // and description and reports them to the SDK-wide onFailure.
                        if (null != accessTokenData && !TextUtils.isEmpty(accessTokenData.getError())) {
                            String errorMsg = "error="+accessTokenData.getError()+", error_description="+accessTokenData.getErrorDescription();
                            Logger.w(TAG, "authAccessToken: errorMsg=" + errorMsg);
                            return Observable.error(new ApiException(accessTokenData.getError(), accessTokenData.getErrorDescription()));
                        }
                        // client_id and scope are read from the same params map as the token
                        // request and cast to String, and the new token fills the third argument.
                        // The result is posted as a request body built by RequestBodyUtil.
                        return mAccountService.getAuthUserInfo(RequestBodyUtil.toRequestBody(new AuthUserInfoParam((String) params.get("client_id"), "", accessToken, "", (String) params.get("scope"), "v1.0.0").toParam()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(new Consumer<AuthUserInfoData>() {
                               @Override
                               public void accept(AuthUserInfoData result) {
                                   if (null != result) {
                                       Logger.d(TAG, "authGetUserInfoV2 result -- " + result);
                                       boolean isSuccess = TextUtils.isEmpty(result.getError());
                                       if (null != callback) {
                                           callback.onGetUserInfo(result);
                                           if (!isSuccess) {
                                               callback.onFailure();
                                               notifyAuthFailure(result);
                                           } else {
                                               callback.onSuccess();
                                           }
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   Logger.i(TAG, "authGetUserInfoV2 failure! error msg=" + throwable.getMessage());
                                   onError(callback, throwable);
                               }
                           }, new Action() {
                               @Override
                               public void run() {
                                   Logger.i(TAG, "authGetUserInfoV2 complete!");
                                   onComplete(callback);
                               }
                           }
                );
    }

    /**
     * Sends the params as a request body straight to the user info endpoint, without fetching a
     * token first. Success and failure are handled as in authGetUserInfoV2.
     */
    public void authGetUserInfo(Map<String, Object> params, final IAuthGetUserInfoCallback callback) {
        mAccountService.getAuthUserInfo(RequestBodyUtil.toRequestBody(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(new Consumer<AuthUserInfoData>() {
                               @Override
                               public void accept(AuthUserInfoData result) {
                                   if (null != result) {
                                       Logger.d(TAG, "authGetUserInfo result -- " + result);
                                       boolean isSuccess = TextUtils.isEmpty(result.getError());
                                       if (null != callback) {
                                           callback.onGetUserInfo(result);
                                           if (!isSuccess) {
                                               callback.onFailure();
                                               notifyAuthFailure(result);
                                           } else {
                                               callback.onSuccess();
                                           }
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   Logger.i(TAG, "authGetUserInfo failure! error msg=" + throwable.getMessage());
                                   onError(callback, throwable);
                               }
                           }, new Action() {
                               @Override
                               public void run() {
                                   Logger.i(TAG, "authGetUserInfo complete!");
                                   onComplete(callback);
                               }
                           }
                );
    }

    /**
     * Api-router variant. Success is decided by ret equal to "1" rather than by an empty error
     * field, and failures do not go through notifyAuthFailure.
     */
    public void apiRouterGetUserInfo(Map<String, Object> params, final IApiRouterAuthUserInfoCallback callback) {
        mAccountService.getApiRouterUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(new Consumer<ApiRouterUserInfoData>() {
                               @Override
                               public void accept(ApiRouterUserInfoData result) {
                                   if (null != result) {
                                       Logger.d(TAG, "apiRouterGetUserInfo result -- " + result);
                                       boolean isSuccess = RES_OK.equals(result.getRet());
                                       if (null != callback) {
                                           callback.onApiRouterResult(result);
                                           if (!isSuccess) {
                                               callback.onFailure();
                                           } else {
                                               callback.onSuccess();
                                           }
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   Logger.i(TAG, "apiRouterGetUserInfo failure! error msg=" + throwable.getMessage());
                                   onError(callback, throwable);
                               }
                           }, new Action() {
                               @Override
                               public void run() {
                                   Logger.i(TAG, "apiRouterGetUserInfo complete!");
                                   onComplete(callback);
                               }
                           }
                );
    }

    /**
     * V2 api-router lookup run through the static OAuth client. The request model carries the
     * account package name, the signed-in user's token from AccountSdk and client value 4, while
     * the params' access token authorizes the call. On success the data's ret is set to "1" before
     * the data is handed to the callback.
     */
    public void apiRouterGetUserInfoV2(ApiRouterAuthUserInfoParam params, final IApiRouterAuthUserInfoCallbackV2 callback) {
        // client is read each time an attempt runs, so a client created by a V2 call after this
        // method was invoked is still picked up.
        Observable.create(new ObservableOnSubscribe<UserInfoResponse>() {
            @Override
            public void subscribe(ObservableEmitter<UserInfoResponse> emitter) {
                // This call depends on a client built earlier by authCodeV2 or authAccessTokenV2.
                // Without one the callback gets an error.
                if (client == null) {
                    Logger.e(TAG, "apiRouterGetUserInfoV2 failure! " +
                            "error msg= you shoud getAccessToken first!");
                    // Each retry repeats this check, so the error reaches onError after six
                    // attempts unless a client has been set in the meantime.
                    emitter.onError(new Throwable("you should get the access token first"));
                    return;
                }
                UserInfoRequest request = new UserInfoRequest();
                UserRequestModel requestModel = new UserRequestModel();
                requestModel.setPackageName(PublicParams.TV_APP_ENUM.OptvAccountCentral.getPackageName());
                requestModel.setToken(AccountSdk.getInstance(sAppCtx).getAccessToken());
                requestModel.setClient(4);
                request.setBizModel(requestModel);
                // Blocking call on the io thread. The params' access token goes with the request,
                // separate from the user token placed in the model.
                UserInfoResponse response = client.execute(request, params.getAccessToken());
                emitter.onNext(response);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(new Consumer<UserInfoResponse>() {
                               @Override
                               public void accept(UserInfoResponse result) {
                                   if (null != result) {
                                       Logger.d(TAG, "apiRouterGetUserInfo result -- " + JSON.toJSONString(result));
                                       Logger.d(TAG, "apiRouterGetUserInfo result body -- " + JSON.toJSONString(result.getBody()));
                                       // Success is read from the response's ret. The data object
                                       // gets ret "1" only in that case, so a callback that
                                       // inspects the data alone can tell that it succeeded.
                                       boolean isSuccess = RES_OK.equals(result.getRet());
                                       if (null != callback) {
                                           UserInfoByTokenData data = result.getData();
                                           if (isSuccess) {
                                               data.setRet(RES_OK);
                                           }
                                           callback.onApiRouterResult(data);
                                           if (!isSuccess) {
                                               callback.onFailure();
                                           } else {
                                               callback.onSuccess();
                                           }
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   Logger.i(TAG, "apiRouterGetUserInfo failure! error msg=" + throwable.getMessage());
                                   onError(callback, throwable);
                               }
                           }, new Action() {
                               @Override
                               public void run() {
                                   Logger.i(TAG, "apiRouterGetUserInfo complete!");
                                   onComplete(callback);
                               }
                           }
                );
    }

    /**
     * Forwards a reply's error code and description to the SDK-wide auth callback. It does nothing
     * when either the reply or that callback is null, and it never touches the per-call callback.
     */
    private void notifyAuthFailure(AbstractAuthResultData abstractAuthResultData) {
        Logger.d(TAG, "notifyAuthFailure: auth failure occurred!");
        if (abstractAuthResultData != null && AccountSdk.getInstance(sAppCtx).getAuthUserInfoCallback() != null) {
            String error = abstractAuthResultData.getError();
            String error_description = abstractAuthResultData.getErrorDescription();
            AccountSdk.getInstance(sAppCtx).getAuthUserInfoCallback().onFailure(error, error_description);
            Logger.d(TAG, "notifyAuthFailure: error="+error+", error_description=" + error_description);
        }
    }

    /**
     * Reads the gateway token persisted through AccountProvider. An empty value makes
     * fetchAccessToken go to the network.
     */
    private String getAccessTokenFromLocal() {
        String accessToken = AccountProvider.getInstance().getDescription();
        Logger.d(TAG, "AccessToken = " + maskSecret(accessToken) + ".");
        return accessToken;
    }

    /**
     * Requests a client-credentials gateway token with the shared AlitaClient from
     * AlitaClientUtil. The reply is persisted before its success is checked. A failed reply throws
     * with the server's error description, which the gateway flows turn into onError.
     */
    private String getAccessTokenFromNetwork() throws Exception {
        checkNetworkConnected();

        TokenRequest request = new TokenRequest();
        request.setGrantType(GrantType.CLIENT_CREDENTIALS);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        TokenResponse response = client.getAccessToken(request);

        // Stored before the check, so AccountProvider holds the latest reply even when that reply
        // failed.
        AccountProvider.getInstance().storeToken(response);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , access token received.");
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response) + ".");
            throw new Exception(response.getError_description());
        }

        return response.getAccess_token();
    }

    /**
     * Prefers the persisted token and asks the network only when it is empty, then caches the
     * result in the holder so later calls skip both lookups. Example: after clearAccessToken the
     * local store is empty, so the next call requests a new token.
     */
    private String fetchAccessToken() throws Exception {
        String token = getAccessTokenFromLocal();
        if (TextUtils.isEmpty(token)) {
            token = getAccessTokenFromNetwork();
        }
        mAccessTokenHolder.setAccessToken(token);
        return token;
    }

    /**
     * Clears memory first and then the persisted copy, so the next fetchAccessToken cannot find an
     * old token in either place.
     */
    private void clearAccessToken() {
        mAccessTokenHolder.clearAccessToken();
        AccountProvider.getInstance().clear();
    }

    /**
     * The gateway helpers from here on share one shape: an anonymous BaseRequest whose method()
     * names the gateway operation, the model set as biz content, and a blocking execute with the
     * holder's token. They must run off the main thread and are called only from the io-thread
     * bodies below. A null model is logged but still sent.
     */
    private RegisterCodeResponse requestRegisterCode(RegisterCodeModel model) {
        RegisterCodeResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");
        // The anonymous subclass supplies only the gateway method name. The response type comes
        // from the cast after execute.
        BaseRequest request = new BaseRequest<RegisterCodeResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.REGISTER_CODE;
            }
        };

        // Read straight from the holder. The calling flow filled or confirmed it just before, in
        // its token step.
        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        // The raw result of execute is cast to the expected response type.
        response = (RegisterCodeResponse) client.execute(request, token);

        // isSuccess only chooses the log line; the calling flow decides the outcome from ret.
        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }

    /**
     * Logs only the model's class name instead of its JSON, so the registration code and password
     * stay out of the log. The method name is captured from a final local.
     */
    private RegisterResponse requestRegister(RegisterModel model) {
        RegisterResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "Request model = " + (model == null ? null : model.getClass().getSimpleName()) + ".");
        final String method = WebConstants.Path.GatewayMethod.REGISTER;

        BaseRequest request = new BaseRequest<RegisterResponse>() {
            @Override
            protected String method() {
                return method;
            }
        };
        String token = mAccessTokenHolder.getAccessToken();
        request.setBizModel(model);
        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (RegisterResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }

    /**
     * Login helper with the same shape. Only the model's class name and the request object's
     * string form are logged, not the account and password.
     */
    private LoginResponse requestLogin(LoginModel model) {
        LoginResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "Request model = " + (model == null ? null : model.getClass().getSimpleName()) + ".");
        final String method = WebConstants.Path.GatewayMethod.LOGIN;
        BaseRequest request = new BaseRequest<LoginResponse>() {
            @Override
            protected String method() {
                return method;
            }
        };
        Logger.d(TAG, "BaseRequest = " + request + ".");
        String token = mAccessTokenHolder.getAccessToken();
        request.setBizModel(model);
        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (LoginResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }

    /**
     * Asks the gateway for an image code for the given size and ticket; the model is logged in
     * full.
     */
    private GetImageCodeResponse requestLoginImageCode(GetImageCodeModel model) {
        GetImageCodeResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");
        BaseRequest request = new BaseRequest<GetImageCodeResponse>() {
            @Override
            protected String method() {
                return "account.tv.login.imagecode.get";
            }
        };

        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (GetImageCodeResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }

    /**
     * Sends an entered image code with its ticket for verification.
     */
    private VerifyImageCodeResponse requestVerifyImageCode(VerifyImageCodeModel model) {
        VerifyImageCodeResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");
        BaseRequest request = new BaseRequest<VerifyImageCodeResponse>() {
            @Override
            protected String method() {
                return "account.tv.login.imagecode.verify";
            }
        };

        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (VerifyImageCodeResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }

    /**
     * Logs out the user token held by the model, while the gateway token in the holder authorizes
     * the call.
     */
    private LogoutResponse requestLogout(LogoutModel model) {
        LogoutResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");
        BaseRequest request = new BaseRequest<LogoutResponse>() {
            @Override
            protected String method() {
                return "account.tv.logout";
            }
        };

        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (LogoutResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }

    /**
     * Requests a password reset verification code for an account.
     */
    private ResetPwdCodeResponse requestResetPwdCode(ResetPwdCodeModel model) {
        ResetPwdCodeResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");
        BaseRequest request = new BaseRequest<ResetPwdCodeResponse>() {
            @Override
            protected String method() {
                return "account.tv.passwordreset.verifycode.get";
            }
        };

        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (ResetPwdCodeResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }

    /**
     * Submits the code, new password and ticket. Like register and login, it logs only the model's
     * class name.
     */
    private ResetPwdResponse requestResetPwd(ResetPwdModel model) {
        ResetPwdResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "Request model = " + (model == null ? null : model.getClass().getSimpleName()) + ".");
        BaseRequest request = new BaseRequest<ResetPwdResponse>() {
            @Override
            protected String method() {
                return "account.tv.passwordreset";
            }
        };

        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (ResetPwdResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }

    /**
     * QR code request shared by getting a code and syncing its state. printLog controls only the
     * request and failure logs, so a successful reply is logged either way.
     */
    private QRCodeResponse requestGetAndSyncQRCode(QRCodeModel model, boolean printLog) {
        QRCodeResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        // Skipped for the sync type, which leaves the request model out of the log.
        if (printLog) {
            Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");
        }
        BaseRequest request = new BaseRequest<QRCodeResponse>() {
            @Override
            protected String method() {
                return "account.tvh5.login.qrcode";
            }
        };

        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (QRCodeResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            if (printLog) {
                Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
            }
        }

        return response;
    }


    /**
     * Looks up an auth token reply for the token held in the model.
     */
    private AuthTokenResponse queryAuth(AuthTokenModel model) {
        AuthTokenResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");
        BaseRequest request = new BaseRequest<AuthTokenResponse>() {
            @Override
            protected String method() {
                return "account.tv.authtoken";
            }
        };

        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (AuthTokenResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }

    /**
     * Fetches user info for a user token through the internal gateway method.
     */
    private GetUserInfoResponse requestGetUserInfo(GetUserInfoModel model) {
        GetUserInfoResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");
        BaseRequest request = new BaseRequest<GetUserInfoResponse>() {
            @Override
            protected String method() {
                return "user.get.internal";
            }
        };

        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (GetUserInfoResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }


    /**
     * Fetches the Rcc info for a user token and imei.
     */
    private GetRccInfoResponse requestGetRccInfo(GetRccInfoModel model) {
        GetRccInfoResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "requestGetRccInfo Request model = " + PrintUtils.objectToJsonString(model) + ".");
        BaseRequest request = new BaseRequest<GetRccInfoResponse>() {
            @Override
            protected String method() {
                return "member.tv.h5.card.fetch";
            }
        };

        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (GetRccInfoResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }


    /**
     * Binds the device described by the model to the user token.
     */
    private BindDeviceResponse requestBindDevice(BindDeviceModel model) {
        BindDeviceResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "requestBindDevice Request model = " + PrintUtils.objectToJsonString(model) + ".");
        BaseRequest request = new BaseRequest<BindDeviceResponse>() {
            @Override
            protected String method() {
                return "member.tv.h5.device.bind";
            }
        };

        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (BindDeviceResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }

    /**
     * Requests a registration code for the account in params through the gateway. The io-thread
     * body ensures a gateway token, checks the network and sends the request. The main-thread
     * consumer hands the raw reply to onRegisterCode, then either stores the ticket and calls
     * onSuccess or reports the failure. The same body and handler layout repeats in the gateway
     * flows below.
     */
    public void registerCodeByGateway(final Map<String, Object> params, final IRegisterCodeCallback callback) {
        // Both checks return quietly with only a warning log, so the caller gets no callback at
        // all. The callback check matters because every handler below calls the callback without a
        // null test.
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<RegisterCodeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<RegisterCodeResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                // A non-empty token in the holder is used as is. Only an empty one triggers
                // fetchAccessToken, which tries the persisted token before asking the network.
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        // A failed fetch ends this attempt with an error. Retry then reruns the
                        // whole body, including a fresh fetch, up to five more times.
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        // Checked after the token step, so a cached token can still be followed by
                        // a failure here when the device is offline. The thrown Exception carries
                        // the localized no-network message.
                        checkNetworkConnected();

                        String account = (String) params.get("account");

                        RegisterCodeModel request = new RegisterCodeModel(account);

                        // Blocking gateway call on the io thread chosen by subscribeOn. Anything
                        // it throws lands in the catch below and becomes onError.
                        RegisterCodeResponse response = requestRegisterCode(request);
                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<RegisterCodeResponse>() {
                            @Override
                            public void accept(RegisterCodeResponse result) {
                                Logger.d(TAG, "RegisterCodeResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {
                                    // The raw reply reaches the callback before any outcome call,
                                    // for success and failure alike.
                                    callback.onRegisterCode(result);

                                    // Replies with a ret other than "1" arrive as normal items, so
                                    // retry does not repeat them; only thrown errors are retried.
                                    String ret = result.getRet();
                                    if (RES_OK.equals(ret)) {

                                        // Only a reply with ret "1" and a data object counts as
                                        // success. The ticket it carries replaces
                                        // mLastRegisterCodeTicket for the following register call.
                                        if (result.getData() != null) {
                                            // Success
                                            mLastRegisterCodeTicket = result.getData().getTicket();
                                            callback.onSuccess();
                                        } else {
                                            Logger.d(TAG, "Object response.getData() is null!");
                                            callback.onFailure();
                                        }
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            // Re-entering the public method builds a new stream.
                                            // Because clearAccessToken emptied both the holder and
                                            // AccountProvider, the new attempt fetches a token
                                            // from the network. The current stream still
                                            // completes, so the callback also receives onComplete
                                            // for this round.
                                            registerCodeByGateway(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            // An empty error message leaves the callback with only
                                            // onRegisterCode and the closing onComplete, without
                                            // onError or onFailure.
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                callback.onError(new Throwable(result.getErrMsg()));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    // A null reply goes to the no-argument onFailure, unlike a
                                    // transport error, which goes to onError.
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                // Reached only after all retries have failed. The throwable goes
                                // both to this callback and to the SDK-wide one.
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onComplete!");
                                // Runs once a round has delivered its reply, including rounds
                                // whose reply was a failure or triggered a token reset, since the
                                // emitter completes right after its one item.
                                onComplete(callback);
                            }
                        });


    }

    /**
     * Completes registration with the code and password from params plus the ticket saved by the
     * last registerCodeByGateway. Without that earlier call the ticket is empty. A successful
     * reply with data sends the account login broadcast before onSuccess.
     */
    public void registerByGateway(final Map<String, Object> params, final IRegisterCallback callback) {
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<RegisterResponse>() {
            @Override
            public void subscribe(ObservableEmitter<RegisterResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();

                        String code = (String) params.get("code");
                        String password = (String) params.get("password");

                        // The ticket is read on the io thread when the attempt runs, so a register
                        // code request that finishes in between changes which ticket is sent.
                        RegisterModel request = new RegisterModel(code, password, mLastRegisterCodeTicket);

                        RegisterResponse response = requestRegister(request);
                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<RegisterResponse>() {
                            @Override
                            public void accept(RegisterResponse result) {
                                Logger.d(TAG, "RegisterResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {
                                    callback.onRegister(result);

                                    String ret = result.getRet();
                                    if (RES_OK.equals(ret)) {

                                        // A data object is required for success. Only then is the
                                        // login broadcast sent, and it goes out before onSuccess.
                                        if (result.getData() != null) {
                                            // Success
                                            AccountBroadcastUtil.sendBroadcastAccountLogin(sAppCtx);
                                            callback.onSuccess();
                                        } else {
                                            Logger.d(TAG, "Object response.getData() is null!");
                                            callback.onFailure();
                                        }
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            // Starts a fresh register call with the same params.
                                            // The saved ticket is reused, because clearing the
                                            // token leaves it untouched.
                                            registerByGateway(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                callback.onError(new Throwable(result.getErrMsg()));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onComplete!");
                                onComplete(callback);
                            }
                        });


    }

    /**
     * Logs in with the account and password from params. Success needs ret "1" and a data object,
     * and then sends the account login broadcast before onSuccess. Auth error codes reset the
     * token and run the whole login again.
     */
    public void loginByGateway(final Map<String, Object> params, final ILoginCallback callback) {
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<LoginResponse>() {
            @Override
            public void subscribe(ObservableEmitter<LoginResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                // Same token step as the other gateway flows. A token already in the holder is
                // sent without further checks, and the auth error branch below handles one the
                // gateway rejects.
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();

                        // Both values are cast from the params map. A non-String value throws
                        // ClassCastException, which the catch turns into onError.
                        String account = (String) params.get("account");
                        String password = (String) params.get("password");

                        LoginModel request = new LoginModel(account, password);

                        LoginResponse response = requestLogin(request);
                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<LoginResponse>() {
                            @Override
                            public void accept(LoginResponse result) {
                                Logger.d(TAG, "LoginResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {
                                    callback.onLogin(result);

                                    String ret = result.getRet();
                                    if (RES_OK.equals(ret)) {

                                        // A ret of "1" without data is reported through onFailure,
                                        // and no broadcast is sent.
                                        if (result.getData() != null) {
                                            // Success
                                            AccountBroadcastUtil.sendBroadcastAccountLogin(sAppCtx);
                                            callback.onSuccess();
                                        } else {
                                            Logger.d(TAG, "Object response.getData() is null!");
                                            callback.onFailure();
                                        }
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            // Re-entry restarts the token lookup from the network,
                                            // because both token stores were just cleared.
                                            loginByGateway(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                callback.onError(new Throwable(result.getErrMsg()));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onComplete!");
                                onComplete(callback);
                            }
                        });


    }

    /**
     * Fetches an image code for the given width, height and ticket and hands the decoded bytes to
     * the callback. Unlike the other flows there is no raw-reply callback, so a failed reply
     * reaches the callback only as onError or onFailure.
     */
    public void getImageCodeByGateway(final Map<String, Object> params, final IGetImageCodeCallback callback) {
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<GetImageCodeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<GetImageCodeResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();

                        // The size values are unboxed from the map, so they must be stored as
                        // Integer. A missing key or another type throws inside the try and becomes
                        // onError after the retries.
                        int width = (int) params.get("width");
                        int height = (int) params.get("height");
                        String ticket = (String) params.get("ticket");

                        GetImageCodeModel request = new GetImageCodeModel(width, height, ticket);

                        GetImageCodeResponse response = requestLoginImageCode(request);
                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<GetImageCodeResponse>() {
                            @Override
                            public void accept(GetImageCodeResponse result) {
                                Logger.d(TAG, "GetImageCodeResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {

                                    String ret = result.getRet();
                                    if (RES_OK.equals(ret)) {

                                        if (result.getData() != null) {
                                            // Base64 decoding
                                            byte[] bytes = Base64.decode(result.getData().getImageCodesByteStr(), Base64.DEFAULT);
                                            // The decoded image bytes are delivered before
                                            // onSuccess.
                                            callback.onImageGot(bytes);
                                            // Success
                                            callback.onSuccess();
                                        } else {
                                            Logger.d(TAG, "Object response.getData() is null!");
                                            callback.onFailure();
                                        }
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            getImageCodeByGateway(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                callback.onError(new Throwable(result.getErrMsg()));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onComplete!");
                                onComplete(callback);
                            }
                        });


    }

    /**
     * Checks an entered image code against its ticket. The raw reply goes to onVerifyResult first,
     * and success needs ret "1" plus a data object.
     */
    public void verifyImageCodeByGateway(final Map<String, Object> params, final IVerifyImageCodeCallback callback) {
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<VerifyImageCodeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<VerifyImageCodeResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();

                        String imageCode = (String) params.get("imageCode");
                        String ticket = (String) params.get("ticket");

                        VerifyImageCodeModel request = new VerifyImageCodeModel(imageCode, ticket);

                        VerifyImageCodeResponse response = requestVerifyImageCode(request);
                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<VerifyImageCodeResponse>() {
                            @Override
                            public void accept(VerifyImageCodeResponse result) {
                                Logger.d(TAG, "VerifyImageCodeResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {
                                    callback.onVerifyResult(result);

                                    String ret = result.getRet();
                                    if (RES_OK.equals(ret)) {
                                        if (result.getData() != null) {
                                            // Success
                                            callback.onSuccess();
                                        } else {
                                            Logger.d(TAG, "Object response.getData() is null!");
                                            callback.onFailure();
                                        }
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            verifyImageCodeByGateway(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                callback.onError(new Throwable(result.getErrMsg()));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onComplete!");
                                onComplete(callback);
                            }
                        });


    }

    /**
     * Logs out the user token in params. This flow accepts a null callback: it guards each call
     * itself, and onError and onComplete also check for null. On success it broadcasts the logout,
     * clears the saved qrcode preference and clears the persisted accounts before onSuccess.
     */
    public void logoutByGateway(final Map<String, Object> params, final ILogoutCallback callback) {
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<LogoutResponse>() {
            @Override
            public void subscribe(ObservableEmitter<LogoutResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();

                        // The user token to end goes in the model; the holder's gateway token only
                        // authorizes the request.
                        String logoutToken = (String) params.get("token");

                        LogoutModel request = new LogoutModel(logoutToken);

                        LogoutResponse response = requestLogout(request);
                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<LogoutResponse>() {
                            @Override
                            public void accept(LogoutResponse result) {
                                Logger.d(TAG, "LogoutResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {
                                    if (callback != null) {
                                        callback.onLogout(result);
                                    }

                                    String ret = result.getRet();
                                    // Here success needs only ret "1"; unlike login, no data
                                    // object is required.
                                    if (RES_OK.equals(ret)) {
                                        // Success
                                        AccountBroadcastUtil.sendBroadcastAccountLogout(sAppCtx);
                                        // Empties the stored qrcode value in the op_user_pref
                                        // preferences, then clears every account kept by
                                        // DataPersistenceManager.
                                        PreferenceUtil.putString("op_user_pref", "qrcode","");
                                        DataPersistenceManager.getInstance().clearAccounts();
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            // With a null callback the logout is still sent again
                                            // after a token reset, since only the callback calls
                                            // are guarded.
                                            logoutByGateway(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                if (callback != null) {
                                                    callback.onError(new Throwable(result.getErrMsg()));
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onComplete!");
                                onComplete(callback);
                            }
                        });


    }

    /**
     * Requests a password reset verification code for the account in params. The reply goes to
     * onVerifyCodeGot before the outcome, and success needs ret "1" plus data.
     */
    public void resetPwdCodeByGateway(final Map<String, Object> params, final IResetPwdGetVerifyCodeCallback callback) {
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<ResetPwdCodeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ResetPwdCodeResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();

                        String account = (String) params.get("account");

                        ResetPwdCodeModel request = new ResetPwdCodeModel(account);

                        ResetPwdCodeResponse response = requestResetPwdCode(request);
                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<ResetPwdCodeResponse>() {
                            @Override
                            public void accept(ResetPwdCodeResponse result) {
                                Logger.d(TAG, "ResetPwdCodeResponse  = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {
                                    callback.onVerifyCodeGot(result);

                                    String ret = result.getRet();
                                    if (RES_OK.equals(ret)) {

                                        if (result.getData() != null) {
                                            // Success
                                            callback.onSuccess();
                                        } else {
                                            Logger.d(TAG, "Object response.getData() is null!");
                                            callback.onFailure();
                                        }
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            resetPwdCodeByGateway(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                callback.onError(new Throwable(result.getErrMsg()));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onComplete!");
                                onComplete(callback);
                            }
                        });


    }

    /**
     * Resets the password with the code, new password and ticket from params. Here ret "1" alone
     * means success, and the data object is not checked.
     */
    public void resetPwdByGateway(final Map<String, Object> params, final IResetPwdCallback callback) {
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<ResetPwdResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ResetPwdResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();
                        String code = (String) params.get("code");
                        String password = (String) params.get("password");
                        // The ticket comes from params, unlike registerByGateway, which uses the
                        // stored register ticket.
                        String ticket = (String) params.get("ticket");

                        ResetPwdModel request = new ResetPwdModel(code, password, ticket);

                        ResetPwdResponse response = requestResetPwd(request);
                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<ResetPwdResponse>() {
                            @Override
                            public void accept(ResetPwdResponse result) {
                                Logger.d(TAG, "ResetPwdResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {
                                    callback.onReset(result);

                                    String ret = result.getRet();
                                    if (RES_OK.equals(ret)) {
                                        // Success
                                        callback.onSuccess();
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            resetPwdByGateway(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                callback.onError(new Throwable(result.getErrMsg()));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onComplete!");
                                onComplete(callback);
                            }
                        });


    }

    /**
     * Gets a login QR code or checks its status, depending on the type in params. A successful
     * sync reply also broadcasts an account login. A reply with error code QRCODE_HAS_NOT_LOGIN is
     * not reported as an error, so a status check that finds no login yet produces only
     * onQRCodeGot and onComplete.
     */
    public void getAndSyncQRCodeByGateway(final Map<String, Object> params, final IGetQRCodeCallback callback) {
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        // Read on the calling thread and unboxed, so a missing or non-Integer type throws straight
        // to the caller before any stream starts.
        final int qrType = (int) params.get("type");
        // Example: with the GET_CODE type printLog is true and every log line is written. With any
        // other type it is false, which silences the request and failed-reply logs in
        // requestGetAndSyncQRCode and the completion log here.
        final boolean printLog = qrType == QRCodeLoginParam.QRType.GET_CODE.getValue();

        Observable.create(new ObservableOnSubscribe<QRCodeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<QRCodeResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();
                        // Type is read again inside the attempt; it matches qrType unless the
                        // caller changes the map in between.
                        int type = (int) params.get("type");
                        String qrCode = (String) params.get("qrcode");

                        QRCodeModel request = new QRCodeModel(type, qrCode);

                        QRCodeResponse response = requestGetAndSyncQRCode(request, printLog);
                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<QRCodeResponse>() {
                            @Override
                            public void accept(QRCodeResponse result) {
                                if (result != null) {
                                    callback.onQRCodeGot(result);
                                    String ret = result.getRet();
                                    if (RES_OK.equals(ret)) {
                                        // Logged only for successful replies, whatever the type.
                                        Logger.d(TAG, "QRCodeResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                        if (result.getData() != null) {
                                            // Success
                                            if (qrType == QRCodeLoginParam.QRType.SYNC_CODE.getValue()) {
                                                // Only a successful sync reply counts as a login; a
                                                // successful get reply just delivers the code.
                                                AccountBroadcastUtil.sendBroadcastAccountLogin(sAppCtx);
                                            }
                                            callback.onSuccess();
                                        } else {
                                            Logger.d(TAG, "Object response.getData() is null!");
                                            callback.onFailure();
                                        }
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            // The new call keeps the original params, so its type,
                                            // and with it printLog and the broadcast rule, stay
                                            // the same.
                                            getAndSyncQRCodeByGateway(params, callback);
                                        } else {
                                            // This error code stays silent; any other error with a
                                            // non-empty message goes to onError.
                                            if (!"QRCODE_HAS_NOT_LOGIN".equals(result.getErrCode())) {
                                                String errorMsg = result.getErrMsg();
                                                Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                                if (!TextUtils.isEmpty(errorMsg)) {
                                                    callback.onError(new Throwable(result.getErrMsg()));
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                if (printLog) {
                                    Logger.d(TAG, "onComplete!");
                                }
                                onComplete(callback);
                            }
                        });


    }

    /**
     * Alias for authTokenByGateway with the same params and callback.
     */
    public void queryAuthHTPackage(Map<String, Object> params, final IAuthTokenCallback callback) {
        authTokenByGateway(params, callback);
    }

    /**
     * Sends the token from params to the gateway auth-token method. A successful reply with data
     * saves the returned token through PreferenceUtil before onSuccess. A ret of "1" without data
     * calls both onFailure variants, the second with the reply's error code and message.
     */
    public void authTokenByGateway(final Map<String, Object> params, final IAuthTokenCallback callback) {
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<AuthTokenResponse>() {
            @Override
            public void subscribe(ObservableEmitter<AuthTokenResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();

                        String authToken = (String) params.get("token");

                        AuthTokenModel request = new AuthTokenModel(authToken);

                        // queryAuth performs the blocking gateway call with the auth token model.
                        AuthTokenResponse response = queryAuth(request);
                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<AuthTokenResponse>() {
                            @Override
                            public void accept(AuthTokenResponse result) {
                                Logger.d(TAG, "AuthTokenResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {
                                    callback.onAuthToken(result);

                                    String ret = result.getRet();
                                    if (RES_OK.equals(ret)) {

                                        // The token is saved before onSuccess, so it is already
                                        // stored when the callback runs.
                                        if (result.getData() != null) {
                                            // Success
                                            PreferenceUtil.saveToken(result.getData().getToken());
                                            callback.onSuccess();
                                        } else {
                                            Logger.d(TAG, "Object response.getData() is null!");
                                            callback.onFailure();
                                            // Follows the no-argument call, so both variants are
                                            // invoked for the same failure.
                                            callback.onFailure(result.getErrCode(), result.getErrMsg());
                                        }
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            authTokenByGateway(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                callback.onError(new Throwable(result.getErrMsg()));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onComplete!");
                                onComplete(callback);
                            }
                        });


    }


    /**
     * Gateway helper for the token auth-login method, with the same shape as the other request
     * helpers.
     */
    private AuthHTResponse authHT(AuthHTRequestModel model) {
        AuthHTResponse response = null;
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }
        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");
        BaseRequest request = new BaseRequest<AuthHTResponse>() {
            @Override
            protected String method() {
                return "account.tv.token.authlogin";
            }
        };

        String token = mAccessTokenHolder.getAccessToken();

        request.setBizModel(model);

        AlitaClient client = AlitaClientUtil.obtainAlitaClient();
        response = (AuthHTResponse) client.execute(request, token);

        if (response.isSuccess()) {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        }
        return response;
    }

    /**
     * Exchanges a user token for an access token through the gateway, sending the token, package
     * name, login flag and country code. A null params map fails inside the attempt and ends in
     * onError after the retries, while a null callback is tolerated by the handlers. On success
     * the reply's data string is wrapped in an AccessTokenData for onAuthAccessToken.
     */
    public void authHT(final Map<String, Object> params, final IAuthAccessTokenCallback callback) {
        Observable.create(new ObservableOnSubscribe<AuthHTResponse>() {
            @Override
            public void subscribe(ObservableEmitter<AuthHTResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();

                        String ukToken = (String) params.get("token");
                        // Unboxed from the map, so isLogin must be stored as a Boolean. A missing
                        // value throws inside the try and ends in onError.
                        boolean isLogin = (boolean)params.get("isLogin");
                        String countryCode = (String) params.get("countryCode");
                        String packageName = (String) params.get("packageName");

                        AuthHTRequestModel request = new AuthHTRequestModel(ukToken, packageName, isLogin, countryCode);

                        AuthHTResponse response = authHT(request);
                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(new Consumer<AuthHTResponse>() {
                               @Override
                               public void accept(AuthHTResponse result) {
                                   if (null != result) {
                                       Logger.d(TAG, "authHT result -- ret " + result.getRet() + " errCode " + result.getErrCode());
                                       Logger.d(TAG, "authHT result body -- " + JSON.toJSONString(result.getBody()));
                                       // Success again means ret "1". No raw-reply callback is
                                       // made, so on failure the callback hears onError only when
                                       // the message is non-empty.
                                       boolean isSuccess = RES_OK.equals(result.getRet());
                                       if (isSuccess) {
                                           if (null != callback) {
                                               // The reply's data is the access token string
                                               // itself, placed in a fresh AccessTokenData whose
                                               // other fields stay unset.
                                               String accessToken = result.getData();
                                               AccessTokenData data = new AccessTokenData();
                                               data.setAccessToken(accessToken);
                                               callback.onAuthAccessToken(data);
                                               callback.onSuccess();
                                           }
                                       } else {
                                           if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                               clearAccessToken();
                                               // Re-entry with the same params and callback after
                                               // both token stores were cleared.
                                               authHT(params, callback);
                                           } else {
                                               String errorMsg = result.getErrMsg();
                                               String ret = result.getRet();
                                               Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                               if (null != callback && !TextUtils.isEmpty(errorMsg)) {
                                                   callback.onError(new Throwable(result.getErrMsg()));
                                               }
                                           }
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   Logger.w(TAG, "authHT failure! error msg=" + throwable.getMessage());
                                   onError(callback, throwable);
                               }
                           }, new Action() {
                               @Override
                               public void run() {
                                   Logger.i(TAG, "authHT complete!");
                                   onComplete(callback);
                               }
                           }

                );
    }

    /**
     * Queries user info for the user token in params. onQuery receives the raw reply, and success
     * then needs ret "1" and a data object.
     */
    public void getUserInfoByGateway(final Map<String, Object> params, final IQueryUserByTokenCallback callback) {
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<GetUserInfoResponse>() {
            @Override
            public void subscribe(ObservableEmitter<GetUserInfoResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();

                        String ukToken = (String) params.get("token");

                        GetUserInfoModel request = new GetUserInfoModel(ukToken);

                        GetUserInfoResponse response = requestGetUserInfo(request);

                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<GetUserInfoResponse>() {
                            @Override
                            public void accept(GetUserInfoResponse result) {
                                Logger.d(TAG, "GetUserInfoResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {
                                    callback.onQuery(result);

                                    String ret = result.getRet();
                                    if (RES_OK.equals(ret)) {

                                        if (result.getData() != null) {
                                            // Success
                                            callback.onSuccess();
                                        } else {
                                            Logger.d(TAG, "Object response.getData() is null!");
                                            callback.onFailure();
                                        }
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            getUserInfoByGateway(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                callback.onError(new Throwable(result.getErrMsg()));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onComplete!");
                                onComplete(callback);
                            }
                        });
    }


    /**
     * Fetches Rcc info for the user token and imei in params. Success needs ret "1" and a data
     * object, and auth error codes reset the token and run the fetch again.
     */
    public void getRccInfo(final Map<String, Object> params, final IGetRccInfoCallBack callback) {
        if (params == null) {
            Logger.w(TAG, "getRccInfo Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "getRccInfo Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<GetRccInfoResponse>() {
            @Override
            public void subscribe(ObservableEmitter<GetRccInfoResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();
                        String ukToken = (String) params.get("token");
                        String imei = (String) params.get("imei");

                        GetRccInfoModel request = new GetRccInfoModel(ukToken, imei);

                        GetRccInfoResponse response = requestGetRccInfo(request);

                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<GetRccInfoResponse>() {
                            @Override
                            public void accept(GetRccInfoResponse result) {
                                Logger.d(TAG, "GetRccInfoResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {
                                    // The data is handed over before ret is checked, so a failed
                                    // reply can deliver null here.
                                    callback.onResult(result.getData());

                                    String ret = result.getRet();
                                    if (RES_OK.equals(ret)) {

                                        if (result.getData() != null) {
                                            // Success
                                            callback.onSuccess();
                                        } else {
                                            Logger.d(TAG, "Object response.getData() is null!");
                                            callback.onFailure();
                                        }
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            // Fresh call with the same params after both token
                                            // stores were cleared.
                                            getRccInfo(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                callback.onError(new Throwable(result.getErrMsg()));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "getRccInfo onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "getRccInfo onComplete!");
                                onComplete(callback);
                            }
                        });
    }


    /**
     * Binds the device identified by imei and model to the user token. Success needs only ret "1",
     * and no raw reply is passed to the callback. Auth errors reset the token and run the bind
     * again.
     */
    public void bindDevice(final Map<String, Object> params, final IBindDeviceCallBack callback) {
        if (params == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<BindDeviceResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BindDeviceResponse> emitter) throws Exception {
                // Check token
                boolean hasToken = false;
                String token = mAccessTokenHolder.getAccessToken();
                if (TextUtils.isEmpty(token)) {
                    try {
                        token = fetchAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            hasToken = true;
                        }
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }

                } else {
                    hasToken = true;
                }

                if (hasToken) {
                    try {
                        checkNetworkConnected();
                        String ukToken = (String) params.get("token");
                        String imei = (String) params.get("imei");
                        String deviceModel = (String) params.get("model");

                        BindDeviceModel request = new BindDeviceModel(ukToken, imei, deviceModel);

                        BindDeviceResponse response = requestBindDevice(request);

                        emitter.onNext(response);
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_TIMES)
                .subscribe(
                        new Consumer<BindDeviceResponse>() {
                            @Override
                            public void accept(BindDeviceResponse result) {
                                Logger.d(TAG, "BindDeviceResponse = " + result.getRet() + ".");
                                Logger.d(TAG, "BindDeviceResponse = " + PrintUtils.objectToJsonString(result) + ".");
                                if (result != null) {

                                    String ret = result.getRet();
                                    // Any ret of "1" counts as success; the reply's data is never
                                    // read.
                                    if (RES_OK.equals(ret)) {
                                        callback.onSuccess();
                                    } else {
                                        // Failure
                                        if (shouldRequestAccessTokenAgain(result.getErrCode())) {
                                            // Auth error, reset token and request again
                                            clearAccessToken();
                                            bindDevice(params, callback);
                                        } else {
                                            String errorMsg = result.getErrMsg();
                                            Logger.d(TAG, "Response ret = " + ret + " , errorCode = " + result.getErrCode() + " , errorMsg = " + errorMsg + ".");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                callback.onError(new Throwable(result.getErrMsg()));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.d(TAG, "Param 'response' is null!");
                                    callback.onFailure();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                                onError(callback, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onComplete!");
                                onComplete(callback);
                            }
                        });
    }

    /**
     * Notifies the per-call callback and then the SDK-wide auth callback, each only when present.
     * Every stream's completion action goes through here.
     */
    private void onComplete(ICallback callback) {
        if (null != callback) {
            callback.onComplete();
        }
        if (AccountSdk.getInstance(sAppCtx).getAuthUserInfoCallback() != null) {
            AccountSdk.getInstance(sAppCtx).getAuthUserInfoCallback().onComplete();
        }
    }

    /**
     * Routes a terminal error. The per-call callback gets onError when present. The SDK-wide
     * callback gets onFailure with the code and description for an ApiException, or onError for
     * anything else. The toast runs on the main thread, because every error consumer sits after
     * observeOn(mainThread).
     */
    private void onError(ICallback callback, Throwable throwable) {
        if (null != callback) {
            callback.onError(throwable);
        }
        if (throwable instanceof ApiException) {
            Logger.w(TAG, "Api exception, errorMsg="+throwable.getMessage());
            ApiException e = (ApiException) throwable;
            // Only an ApiException produces a toast. Example: code E and description D show as
            // "error=E, errorDescription=D".
            ToastUtils.showShortToast("error="+e.getErrorCode()+", errorDescription=" + e.getErrorDescription());
            if (AccountSdk.getInstance(sAppCtx).getAuthUserInfoCallback() != null) {
                AccountSdk.getInstance(sAppCtx).getAuthUserInfoCallback().onFailure(e.getErrorCode(), e.getErrorDescription());
            }
        } else {
            if (AccountSdk.getInstance(sAppCtx).getAuthUserInfoCallback() != null) {
                AccountSdk.getInstance(sAppCtx).getAuthUserInfoCallback().onError(throwable);
            }
        }
    }

    /**
     * Builds a plain-text trace with one line per frame in the form file#class#method#line. An
     * empty trace gives an empty string.
     */
    private String getStackTrace(Throwable t) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] traces = t.getStackTrace();
        if (traces != null && traces.length > 0) {
            for (StackTraceElement s : traces) {
                sb.append(s.getFileName());
                sb.append("#");
                sb.append(s.getClassName());
                sb.append("#");
                sb.append(s.getMethodName());
                sb.append("#");
                sb.append(s.getLineNumber());
                sb.append("\n");
            }
        }
        return sb.toString();

    }

    /**
     * Prefers the throwable's message and falls back to its stack trace text when the message is
     * empty. It returns an empty string for null, and supplies the description sent with
     * AUTH_EXP_ERROR_CODE.
     */
    private String getMessage(Throwable t) {
        if (null != t) {
            if (!TextUtils.isEmpty(t.getMessage())) {
                return t.getMessage();
            }
            return getStackTrace(t);
        }
        return "";
    }

    /**
     * Decides whether a gateway error means the gateway token itself was rejected. Only the two
     * codes below return true. Null, empty or any other code returns false, and the caller then
     * reports the error instead of resetting the token.
     */
    private boolean shouldRequestAccessTokenAgain(String errorCode) {
        if (TextUtils.isEmpty(errorCode)) {
            return false;
        }

        boolean result = false;
        switch (errorCode) {
            // Auth error, reset token and request again
            case "auth.unauthorized-request":
            case "auth.access-token-illegal":
                result = true;
                break;
        }
        return result;
    }
}
