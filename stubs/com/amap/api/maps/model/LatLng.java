package com.amap.api.maps.model;

/** Stand-in for AMap 3dmap's LatLng (com.amap.api.maps, plain): a point in degrees. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
