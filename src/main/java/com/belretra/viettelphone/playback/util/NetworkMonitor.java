/*
 * Watches connectivity-change broadcasts and reports the active network's type to a single
 * listener, or -1 when there is no active network. The constructor only builds the receiver;
 * nothing is delivered until register() is called, and unregister() detaches it again. The
 * registered flag keeps the two calls paired, and because unregister() drops the receiver,
 * register() rebuilds it, so the pair can be repeated.
 */
package com.belretra.viettelphone.playback.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {

    public interface OnChangeNetworkStatusListener    {
        void onNetworkChanged(int networkType);
    }

    public OnChangeNetworkStatusListener listener = null;
    public BroadcastReceiver receiver = null;

    public Context context = null;

    public boolean registered = false;


    public NetworkMonitor(OnChangeNetworkStatusListener listener, Context context ) {

        this.listener = listener;
        this.context = context;
        initReceiver();

    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive while no listener is set are ignored entirely.
                if(listener ==null){
                    return;
                }
                ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // Losing the active network is reported as -1 whatever the intent's action;
                // otherwise only the connectivity action passes the type on.
                if (info == null) {
                    listener.onNetworkChanged(-1);
                } else {
                    String action = intent.getAction();
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        listener.onNetworkChanged(info.getType());
                    }
                }
            }
        };
    }

    public void unregister() {
        // The flag check matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        if (receiver != null && registered == true) {
            registered = false;
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void register() {
        if (registered == false) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            if (receiver == null) initReceiver();
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }



}
