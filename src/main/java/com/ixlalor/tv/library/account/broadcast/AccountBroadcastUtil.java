/*
 * Sends account events as app-wide broadcasts that carry only an action: one for sign-in, one for
 * sign-out and one for a state change. Receivers registered for an action learn which event
 * happened and must read any account details elsewhere.
 */
package com.ixlalor.tv.library.account.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * The account broadcasts AlexaService and AccountMonitorImpl listen for.
 */
public class AccountBroadcastUtil {
    public static final String ACTION_ACCOUNT_LOGIN = "com.ixlalor.tv.android.account.action.ACCOUNT_LOGIN";
    public static final String ACTION_ACCOUNT_LOGOUT = "com.ixlalor.tv.android.account.action.ACCOUNT_LOGOUT";
    public static final String ACTION_ACCOUNT_STATE_CHANGED = "com.ixlalor.tv.android.account.action.ACCOUNT_STATE_CHANGED";

    /**
     * The intent names no package or component, so it reaches every receiver registered for the
     * action.
     */
    public static void sendBroadcastAccountLogin(Context context) {
        context.sendBroadcast(new Intent(ACTION_ACCOUNT_LOGIN));
    }

    public static void sendBroadcastAccountLogout(Context context) {
        context.sendBroadcast(new Intent(ACTION_ACCOUNT_LOGOUT));
    }

    public static void sendBroadcastAccountChanged(Context context) {
        context.sendBroadcast(new Intent(ACTION_ACCOUNT_STATE_CHANGED));
    }
}
