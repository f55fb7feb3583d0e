/*
 * Forwards whichever broadcast it receives to AlexaService as a foreground-service start, copying
 * the action; the service's startForeground call in onCreate meets that start's requirement.
 */
package com.ixlalor.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.tv.common.Logger;

public class BootBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("BootBroadcastReceiver", "action "+intent.getAction());
        Intent in = new Intent();
        in.setAction(intent.getAction());
        in.setClass(context, AlexaService.class);
        context.startForegroundService(in);
    }
}
