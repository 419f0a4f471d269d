package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** Stand-in for AMap 3dmap's CameraUpdateFactory (com.amap.api.maps, plain). */
public class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
