package com.amap.api.maps.model;

/** Stand-in for AMap 3dmap's BitmapDescriptor (com.amap.api.maps, plain): a marker icon (a drawable resource). */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
