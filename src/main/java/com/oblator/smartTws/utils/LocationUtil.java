/*
 * Keeps one process-wide location tracker that asks the platform LocationManager for updates,
 * passes each fix through MapFixUtil.transform, stores the result and fans it out to registered
 * HyLocationListener handlers. Callers add handlers, call start once with a Context, and call stop
 * with their handler. start does nothing while a manager is held, and stop releases updates only
 * when the last handler is gone. On start, the best last known fix across all providers is pushed
 * at once; if none exists, a one-shot lookup through LocationUtils is launched whose result is
 * only logged and shown as a toast.
 */
package com.oblator.smartTws.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocationClient;
import com.oblator.smartTws.HyLog;

import dolphin.tools.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil {

    /**
     * Last transformed coordinates and accuracy in metres; they stay 0 until a fix arrives and are
     * overwritten by both onLocationChanged and updateWithNewLocation.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    float accuracy = 0.0f;

    /**
     * Non-null means start has run and has not been undone; start uses it as its already-started
     * guard and stop clears it.
     */
    private LocationManager locationManager;

    private List<HyLocationListener> locationHandlers = new ArrayList<>();
    private static final String LOG_TAG = "google_map_debug";

    /**
     * Handlers are appended without a duplicate check, so adding the same one twice gets it
     * notified twice.
     */
    public void addLocationHandler(HyLocationListener locationHandler) {
        HyLog.e(LOG_TAG, "addLocationHandler locationHandler.id = " + locationHandler.getListenerID());
        locationHandlers.add(locationHandler);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return accuracy;
    }

    public void removeLocationHandler(HyLocationListener locationHandler) {
        HyLog.e(LOG_TAG, "removeLocationHandler locationHandler.id = " + locationHandler.getListenerID());
        for (int i = 0; i < locationHandlers.size(); i++) {
            // Handlers are matched by comparing getListenerID values with ==, not by object
            // identity, so a different object with the same ID removes the registered one.
            if (locationHandler.getListenerID() == (locationHandlers.get(i)).getListenerID()) {
                locationHandlers.remove(i);
            }
        }
    }//当有位置更新之后，回调到LocationHandler方法。

    /**
     * Receives platform fixes after start; besides storing the transformed fix, it notifies
     * handlers only while HyUserUtil.loginUser is set.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            HyLog.e(LOG_TAG, "手机定位   onStatusChanged : " + provider + "  , status : " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            HyLog.e(LOG_TAG, "手机定位   onProviderEnabled : " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            HyLog.e(LOG_TAG, "手机定位   onProviderDisabled : " + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            double[] doubles = MapFixUtil.transform(latitude, longitude);
            latitude = doubles[0];
            longitude = doubles[1];
            // Altitude and accuracy are passed on as reported; only latitude and longitude go
            // through the transform.
            float altitude = (float) location.getAltitude();
            accuracy = location.getAccuracy();
            float speed = location.getSpeed();
            StringBuffer sb = new StringBuffer(1024);
            sb.append("  latitude : ").append(latitude);
            sb.append("  longitude : ").append(longitude);
            sb.append("  朝向 : ");
            sb.append("  高度 : ").append(altitude);
            sb.append("  精度 : ").append(accuracy);
            HyLog.e(LOG_TAG, "onLocationChanged locationHandlers.size = " + locationHandlers.size());
            HyLog.e(LOG_TAG, "手机定位结果   latitude : " + latitude + "  , longitude : " + longitude + " , accuracy : " + accuracy + " ，海拔：" + location.getAltitude());
            // Each handler call has its own try, so one handler throwing does not stop the rest
            // from being called.
            for (int i = 0; i < locationHandlers.size(); i++) {
                try {
                    if (HyUserUtil.loginUser != null) {
                        locationHandlers.get(i).getListener().handle(latitude, longitude, accuracy, (float) location.getAltitude());
                    }
                } catch (Exception e) {
                    HyLog.e(LOG_TAG, "onLocationChanged e = " + e);
                }
            }
        }
    };
    private static LocationUtil locationService;

    private LocationUtil() {

    }

    /**
     * 获取实例
     */
    public static LocationUtil getInstance() {
        // Created on the first call and reused afterwards.
        if (locationService == null) {
            locationService = new LocationUtil();
        }
        return locationService;
    }

    public void start(final Context context) {
        HyLog.e(LOG_TAG, "LocationUtil  start = " + locationManager);
        try {
            if (locationManager != null) {
                return;
            }
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            Criteria criteria = new Criteria();//创建定位条件

            criteria.setAccuracy(Criteria.ACCURACY_FINE);//设置高精确度
            criteria.setAltitudeRequired(true);//需要获取海拔数据
            criteria.setCostAllowed(true);//允许有花费
            // Passing true restricts the choice to enabled providers. If none qualifies, provider
            // is null and nothing more happens, yet locationManager stays set, so later start
            // calls return early until stop clears it.
            final String provider = locationManager.getBestProvider(criteria, true);//获取最佳定位提供者
            HyLog.e(LOG_TAG, "最佳定位提供者getBestProvider = " + provider);
            if (provider != null) {
                HyLog.e(LOG_TAG, "locationListener = " + locationListener);
                if (locationListener != null) {
                    // Without fine or coarse permission this returns before requesting updates or
                    // reading the last known locations, and locationManager is cleared, so a later
                    // start tries again.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        locationManager = null;
                        return;
                    }
                    // Updates are requested at most every 2000 ms and only after moving at least 2
                    // m.
                    locationManager.requestLocationUpdates(provider, 2000, 2, locationListener);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        // The registered GNSS callback only forwards to the base implementations.
                        locationManager.registerGnssStatusCallback(new GnssStatus.Callback() {
                            @Override
                            public void onFirstFix(int ttffMillis) {
                                super.onFirstFix(ttffMillis);
                            }

                            @Override
                            public void onSatelliteStatusChanged(GnssStatus status) {
                                super.onSatelliteStatusChanged(status);
                            }

                            @Override
                            public void onStarted() {
                                super.onStarted();
                            }

                            @Override
                            public void onStopped() {
                                super.onStopped();
                            }
                        });
                    }
                }
                // Seeds with the chosen provider's fix, then keeps whichever last known fix has
                // the smallest accuracy radius; for example, fixes of 30 m and 12 m leave the 12 m
                // one.
                Location minAccuracyLocation = locationManager.getLastKnownLocation(provider);
                //遍历所有提供者，取精度最高的最后已知位置
                List<String> providers = locationManager.getAllProviders();
                for (String tempProvider : providers) {
                    Location tempLocation = locationManager.getLastKnownLocation(tempProvider);
                    if (tempLocation != null) {
                        if (minAccuracyLocation == null || ((tempLocation.getAccuracy() < minAccuracyLocation.getAccuracy()))) {
                            minAccuracyLocation = tempLocation;
                        }
                    }
                }
                HyLog.e(LOG_TAG, "定位 location = " + minAccuracyLocation);
                if (null != minAccuracyLocation) {
                    HyLog.e(LOG_TAG, "最佳定位 location = " + minAccuracyLocation + "，精度：" + minAccuracyLocation.getAccuracy());
                }
                updateWithNewLocation(minAccuracyLocation);
                if (minAccuracyLocation == null) {
                    // The AMap privacy consent flags are set before the fallback lookup runs; its
                    // coordinates are not stored in these fields or passed to handlers.
                    AMapLocationClient.updatePrivacyShow(context, true, true);
                    AMapLocationClient.updatePrivacyAgree(context, true);
                    LocationUtils.getInstance().startOnceLocationBaidu(new LocationUtils.LocationResultListener() {
                        @Override
                        public void onResult(double latitude, double longitude) {
                            HyLog.e("更新定位信息  经纬度 ：" + latitude + "," + longitude);
                            ToastUtil.shortShow(context, "更新定位信息  经纬度 ：" + latitude + "," + longitude);
                        }
                    });
                }
            }
        } catch (Exception e) {
            HyLog.e(LOG_TAG, "location start e = " + e);
            e.printStackTrace();
        }
    }

    //用传入的位置更新坐标并通知所有监听者
    private void updateWithNewLocation(Location location) {
        // Null input does nothing; unlike onLocationChanged, this path does not check for a
        // logged-in user.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            float altitude = (float) location.getAltitude();
            accuracy = location.getAccuracy();
            float speed = location.getSpeed();
            double[] doubles = MapFixUtil.transform(latitude, longitude);
            latitude = doubles[0];
            longitude = doubles[1];
            StringBuffer sb = new StringBuffer(256);
            sb.append("  latitude : ").append(latitude);
            sb.append("  longitude : ").append(longitude);
            sb.append("  朝向 : ");
            sb.append("  高度 : ").append(altitude);
            sb.append("  精度 : ").append(accuracy);
            HyLog.e(LOG_TAG, "updateWithNewLocation " + sb.toString() + "  ,  locationHandlers.size() :" + locationHandlers.size());
            try {
                // One try wraps the whole loop, so a handler that throws stops the handlers after
                // it from being called.
                for (int i = 0; i < locationHandlers.size(); i++) {
                    locationHandlers.get(i).getListener().handle(latitude, longitude, accuracy, (float) location.getAltitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop(HyLocationListener locationHandler) {
        if (locationHandler != null) {
            removeLocationHandler(locationHandler);
        }
        // Updates are removed and the manager released only when no handlers remain; clearing
        // locationManager lets a later start register again.
        if (locationHandlers.size() == 0) {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
                locationManager = null;
                HyLog.e(LOG_TAG, "经纬度获取结束，关闭位置监听 locationManager = " + locationManager);
            }
        }
    }

    /**
     * In the calls shown, radius receives Location.getAccuracy in metres and the last argument
     * receives the raw altitude.
     */
    public interface LocationHandler {
        void handle(double latitude, double longitude, float radius, float Altitude);
    }
}
