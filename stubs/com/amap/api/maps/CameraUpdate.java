package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** Stand-in for AMap 3dmap's CameraUpdate (com.amap.api.maps, plain): where the camera moves to. */
public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
