package com.amap.api.maps;

import com.amap.api.maps.model.MarkerOptions;

/** Stand-in for AMap 3dmap's AMap (com.amap.api.maps, plain): the map of a MapView, drawn on the view. */
public class AMap {
    private final MapView view;

    AMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        view.moveCamera(update.target.latitude, update.target.longitude, update.zoom);
    }

    /**
     * Returns no Marker here, unlike AMap's addMarker.
     */
    public void addMarker(MarkerOptions options) {
        view.addMarker(options.getPosition().latitude, options.getPosition().longitude,
                options.getIcon() != null ? options.getIcon().getResourceId() : 0);
    }

    public void clear() {
        view.getMarkers().clear();
        view.invalidate();
    }
}
