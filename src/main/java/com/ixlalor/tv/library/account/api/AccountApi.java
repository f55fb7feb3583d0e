/*
 * Declares the account service's HTTP calls as a Retrofit interface, so each method becomes a
 * request whose path is resolved against the Retrofit instance's base URL; none of the paths
 * starts with a slash, so each is appended to that URL's path rather than replacing it. Every call
 * returns an RxJava Observable, which only works when an RxJava call adapter is registered, and
 * the request is sent on subscription. Most "tv/" calls wrap their result in AbstractResultData,
 * while the OAuth, "uc/" and router calls map the response straight to their own data classes.
 */
package com.ixlalor.tv.library.account.api;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.AccessTokenData;
import com.ixlalor.tv.library.account.model.ApiRouterUserInfoData;
import com.ixlalor.tv.library.account.model.AuthAccessTokenVerifyData;
import com.ixlalor.tv.library.account.model.AuthCodeData;
import com.ixlalor.tv.library.account.model.AuthTokenData;
import com.ixlalor.tv.library.account.model.AuthUserInfoData;
import com.ixlalor.tv.library.account.model.GetImageCodeData;
import com.ixlalor.tv.library.account.model.GetQRCodeData;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.model.QueryUserByTokenData;
import com.ixlalor.tv.library.account.model.RefreshTokenData;
import com.ixlalor.tv.library.account.model.RegisterCodeData;
import com.ixlalor.tv.library.account.model.RegisterData;
import com.ixlalor.tv.library.account.model.ResetPwdCodeData;
import com.ixlalor.tv.library.account.model.ResetPwdData;
import com.ixlalor.tv.library.account.model.SyncQRCodeData;
import com.ixlalor.tv.library.account.model.VerifyImageCodeData;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface AccountApi {

    /**
     * Get image code
     */
    @POST("tv/login/getImageCode")
    Observable<AbstractResultData<GetImageCodeData>> getLoginImageCode(@Body RequestBody body);

    /**
     * Verify image code
     */
    @POST("tv/login/verifyImageCode")
    Observable<AbstractResultData<VerifyImageCodeData>> verifyLoginImageCode(@Body RequestBody body);

    /**
     * Get Register code
     */
    @POST("tv/register/verifyCode/get")
    Observable<AbstractResultData<RegisterCodeData>> getRegisterCode(@Body RequestBody body);

    /**
     * Register
     */
    @POST("tv/register")
    Observable<AbstractResultData<RegisterData>> register(@Body RequestBody body);

    /**
     * Login with account
     */
    @POST("tv/login/account")
    Observable<Response<AbstractResultData<LoginData>>> loginWithAccount(@Body RequestBody body);

    /**
     * Get reset password code
     */
    @POST("tv/passwordReset/verifyCode/get")
    Observable<AbstractResultData<ResetPwdCodeData>> getResetPwdCode(@Body RequestBody body);

    /**
     * Reset password
     */
    @POST("tv/passwordReset")
    Observable<AbstractResultData<ResetPwdData>> resetPassword(@Body RequestBody body);

    /**
     * Get QR code
     */
    @POST("tv/h5/qrcode")
    Observable<AbstractResultData<GetQRCodeData>> getQRCode(@Body RequestBody body);

    /**
     * Sync QR code
     */
    @POST("uc/login/v1.0/qrcode")
    Observable<SyncQRCodeData> syncQRCode(@Body RequestBody body);

    /**
     * Get authorization code
     */
    @FormUrlEncoded
    @POST("v2/oauth/authorize/sdk")
    Observable<AuthCodeData> authorize(@Header("token") String token, @FieldMap Map<String, Object> params);

    /**
     * Request an access token
     */
    @FormUrlEncoded
    @POST("v2/oauth/token")
    Observable<AccessTokenData> requestAccessToken(@FieldMap Map<String, Object> params);

    /**
     * Refresh an access token
     */
    @FormUrlEncoded
    @POST("v2/oauth/token")
    Observable<RefreshTokenData> refreshAccessToken(@FieldMap Map<String, Object> params);

    /**
     * Verify access token
     */
    @FormUrlEncoded
    @POST("v2/oauth/check_token")
    Observable<AuthAccessTokenVerifyData> verifyAccessToken(@Field("token") String token);

    /**
     * Get the user information
     */
    @POST("uc/oauth2/v1.0/getUserInfo")
    Observable<AuthUserInfoData> getAuthUserInfo(@Body RequestBody body);

    /**
     * Get an authorization token
     */
    @POST("tv/token/auth")
    Observable<AbstractResultData<AuthTokenData>> getAuthToken(@Body RequestBody body);

    /**
     * Logout
     */
    @POST("tv/logout")
    Observable<AbstractResultData> logout(@Body RequestBody body);

    /**
     * Query the user information
     */
    @POST("user/get/")
    Observable<AbstractResultData<QueryUserByTokenData>> queryUserByToken(@Body RequestBody body);

    /**
     * Get the user information from the API Router
     */
    @GET("v2/api/router")
    Observable<ApiRouterUserInfoData> getApiRouterUserInfo(@QueryMap Map<String, Object> params);
}
