/*
 * init must run first to store the application context; until then startOnceLocationBaidu only
 * logs and returns. A call reports the first last-known position found among enabled providers,
 * and otherwise asks the first enabled provider for a single update delivered on the main looper;
 * with no provider enabled it only logs.
 */
package com.oblator.smartTws.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.oblator.smartTws.HyLog;

/**
 * One-shot position of the phone from its own location providers, network first: the last known
 * fix when there is one, else the next update. Without the location permission nothing is
 * reported.
 */
public class LocationUtils {
    private static LocationUtils instance;
    private Context context;

    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context lets the singleton outlive any activity that calls init.
        this.context = context.getApplicationContext();
    }

    @SuppressLint("MissingPermission")
    public void startOnceLocationBaidu(LocationResultListener listener) {
        // A null context means init was never called.
        if (context == null || !PermissionUtils.GPSPermissionCheck(context)) {
            HyLog.e("startOnceLocation: no location permission");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : providers) {
            // A disabled provider is skipped rather than asked, so its old position is not
            // reported.
            Location location = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
            if (location != null) {
                listener.onResult(location.getLongitude(), location.getLatitude());
                return;
            }
        }
        // Only the first enabled provider is asked, network before GPS, and there is no timeout,
        // so the listener is not called if that provider never delivers an update.
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestSingleUpdate(provider,
                        location -> listener.onResult(location.getLongitude(), location.getLatitude()),
                        Looper.getMainLooper());
                return;
            }
        }
        HyLog.e("startOnceLocation: no location provider on");
    }

    public interface LocationResultListener {
        void onResult(double longitude, double latitude);
    }
}
