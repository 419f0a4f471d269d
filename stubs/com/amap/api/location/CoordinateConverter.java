package com.amap.api.location;

/**
 * Stand-in for AMap location's CoordinateConverter (com.amap.api.location; see AMapLocationClient for
 * why): AMap's detailed map data covers China, taken here as its bounding box in degrees.
 */
public class CoordinateConverter {
    private CoordinateConverter() {
    }

    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        return latitude >= 0.8293 && latitude <= 55.8271 && longitude >= 72.004 && longitude <= 137.8347;
    }
}
