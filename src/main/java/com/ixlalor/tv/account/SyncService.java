/*
 * Refreshes the signed-in user's token in the background. OnePlusAccount starts it as a foreground
 * service. onCreate fetches the SDK instance and, on Android O and later, calls startForeground
 * with a notification before any work runs. IntentService then calls onHandleIntent on a worker
 * thread, which skips the refresh when no account is signed in. A successful refresh response is
 * persisted and announced with an account-changed broadcast.
 */
package com.ixlalor.tv.account;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixlalor.tv.common.Logger;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.broadcast.AccountBroadcastUtil;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;
import com.ixlalor.tv.library.account.retrofit.params.AuthTokenParam;

public class SyncService extends IntentService {

    private final String TAG = SyncService.class.getSimpleName();
    private AccountSdk mAccountSdk = null;

    public SyncService() {
        super("SyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAccountSdk = AccountSdk.getInstance(getApplicationContext());
        startForeground();
    }

    private void startForeground() {
        // Below Android O the channel API does not exist and nothing is posted, so the service
        // runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "com.ixlalor.tv";
            String CHANNEL_ONE_NAME = "OnePlus Works With Alexa";
            // Creating a channel with an id that already exists does not add a second one, so
            // repeating this on each creation leaves a single channel.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                    .build();
            // Id 1 identifies the ongoing notification; startForeground requires a non-zero id.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each start intent triggers one refresh attempt; the intent's contents are not read.
        queryUserInfoByToken();
    }

    private void queryUserInfoByToken() {
        if (mAccountSdk.isLogin()) {
            Logger.i(TAG, "Signed account, SyncService running!");
            // 获取旧token信息
            final String oldExpireTime = mAccountSdk.getAccountField("expireTime");
            // 刷新Token
            AuthTokenParam param = new AuthTokenParam(mAccountSdk.getAccountField("token"));
            // The refresh sends the stored token. Only onAuthToken acts, and every other callback
            // is empty, so a failure or error leaves the stored data unchanged.
            AccountSdk.getInstance(this).authToken(param, new IAuthTokenCallback() {

                @Override
                public void onSuccess() {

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
                public void onFailure(String errCode, String msg) {

                }

                @Override
                public void onAuthToken(AuthTokenResponse authTokenResponse) {
                    // A ret of "1" is the success marker; a null response or any other ret value
                    // is ignored. oldExpireTime was read before the request so the log can show
                    // the change.
                    if (null != authTokenResponse && "1".equals(authTokenResponse.getRet())) {
                        Logger.d(TAG, "Update user token expire time success : " + oldExpireTime + " -> " + authTokenResponse.getData().getExpireTime() + ".");
                        // 保存数据
                        DataPersistenceManager.getInstance().persist(authTokenResponse.getData());
                        // 发送广播
                        AccountBroadcastUtil.sendBroadcastAccountChanged(SyncService.this);
                    }
                }
            });
        } else {
            Logger.w(TAG, "Have no signed account, SyncService skipped!");
        }
    }
}
