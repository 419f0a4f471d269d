/*
 * On each broadcast it is registered for, asks ConnectivityManager for the active network and logs
 * the action and whether that network is connected; it changes no state.
 */
package com.oblator.smartTws.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblator.smartTws.HyLog;

/**
 * Follows the phone's network state (Wi-Fi and connectivity changes) and logs it.
 */
public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the log shows as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        HyLog.e("network " + intent.getAction() + " , connected : " + (info != null && info.isConnected()));
    }
}
