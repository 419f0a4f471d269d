package com.amap.api.maps.model;

/** Stand-in for AMap 3dmap's BitmapDescriptorFactory (com.amap.api.maps, plain). */
public class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
