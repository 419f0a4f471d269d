package com.oblator.smartTws.utils;

/**
 * Datum checks for maps of mainland China (a Kotlin-style object: callers use INSTANCE).
 */
public class GPSConverterUtils {
    public static final GPSConverterUtils INSTANCE = new GPSConverterUtils();

    /**
     * Whether a position lies outside the box where the China map datum applies.
     */
    public boolean out_of_china(double lon, double lat) {
        // Degrees, bounds exclusive: longitude 139.7 is past 137.8347, so that position counts as
        // outside.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
