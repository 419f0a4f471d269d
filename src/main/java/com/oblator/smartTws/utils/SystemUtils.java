/*
 * Static helpers that report device state and handle the result of an overlay-permission request:
 * whether the app may draw over other apps, whether the default Bluetooth adapter is on, and
 * whether Wi-Fi or mobile data is available. onActivityResult is meant to be forwarded from an
 * Activity's own onActivityResult. It rechecks the overlay permission, shows a short toast and
 * reports the outcome through an OnWindowPermissionListener. The class keeps no state, so its
 * methods can be called in any order.
 */
package com.oblator.smartTws.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.oblator.smartTws.HyLog;

public class SystemUtils {

    /**
     * Below API 23 the overlay permission needs no runtime grant, so the method returns true
     * without asking Settings.
     */
    public static boolean checkAlertPermission(Context context) {
        boolean canShown = true;
        if (Build.VERSION.SDK_INT >= 23) {
            canShown = Settings.canDrawOverlays(context);
        }
        return canShown;
    }


    public static boolean isBleEnable() {

        // getDefaultAdapter returns null on devices without Bluetooth, and that case is reported
        // as disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null) {
            return adapter.isEnabled();
        } else {
            return false;
        }
    }

    public static boolean checkNetworkConnection(Context context) {
        if (context == null) {
            return false;
        }
        // Wi-Fi and mobile info are checked separately, so a device lacking either type still
        // reports the other network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // When both infos exist, their availability and connection states are logged first. The
        // result is still based on availability only, never on isConnected.
        if (netWorkInfo != null && mobNetInfo != null) {
            HyLog.e("wifi : " + netWorkInfo.isAvailable() + " , mobile :" + mobNetInfo.isAvailable());
            HyLog.e("wifi2 : " + netWorkInfo.isConnected() + " , mobile :" + mobNetInfo.isConnected());
            return netWorkInfo.isAvailable() || mobNetInfo.isAvailable();
        }
        return (netWorkInfo != null && netWorkInfo.isAvailable()) || (mobNetInfo != null && mobNetInfo.isAvailable());

    }


    /**
     * Receives the outcome of the overlay-permission check in onActivityResult. A null listener is
     * allowed and is simply skipped.
     */
    public interface OnWindowPermissionListener {
        public void onSuccess();

        public void onFailure();
    }


    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, OnWindowPermissionListener listener) {
        // Only request code 0 is handled. Any other code is ignored, with no toast and no listener
        // call.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(activity)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    Toast.makeText(activity.getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
                    if (listener != null)
                        listener.onFailure();
                } else {
                    Toast.makeText(activity.getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
                    if (listener != null)
                        listener.onSuccess();
                }
            } else {
                // Before API 23, success is reported without checking, which matches
                // checkAlertPermission returning true there.
                Toast.makeText(activity.getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
                if (listener != null)
                    listener.onSuccess();
            }

        }
    }

}
