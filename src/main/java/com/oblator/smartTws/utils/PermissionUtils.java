/*
 * Checks for the app's scanning prerequisites: location permission, an enabled location provider
 * and Bluetooth being on. Each check is a plain boolean query, and nothing here asks the user.
 */
package com.oblator.smartTws.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    /**
     * Whether the app may read the location, which BLE scanning needs.
     */
    public static boolean GPSPermissionCheck(Context activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether a location provider (GPS or network) is switched on.
     */
    public static boolean checkGps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as location being off.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean checkBluetoothState() {
        // The Bluetooth check is left to SystemUtils.
        return SystemUtils.isBleEnable();
    }
}
