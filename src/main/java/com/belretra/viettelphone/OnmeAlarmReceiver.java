/*
 * Relays each broadcast it receives, unchanged, through LocalBroadcastManager so receivers
 * registered there within this process get it.
 */
package com.belretra.viettelphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OnmeAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
