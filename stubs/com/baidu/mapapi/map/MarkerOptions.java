package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi, not served): a marker's point and icon. */
public class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The plain map has one layer: markers are drawn in the order they were added. */
    public MarkerOptions zIndex(int zIndex) {
        // Ignored here; Baidu stacks markers by it.
        return this;
    }

    /** The plain map moves no marker. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
