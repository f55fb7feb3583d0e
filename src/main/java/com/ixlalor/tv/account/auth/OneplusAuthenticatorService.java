/*
 * Gives AccountManager the binder of a new OneplusAuthenticator each time onBind runs; the
 * authenticator does all the work.
 */
package com.ixlalor.tv.account.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OneplusAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {

        OneplusAuthenticator authenticator = new OneplusAuthenticator(this);

        return authenticator.getIBinder();
    }
}
