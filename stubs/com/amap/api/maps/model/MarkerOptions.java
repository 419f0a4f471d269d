package com.amap.api.maps.model;

/** Stand-in for AMap 3dmap's MarkerOptions (com.amap.api.maps, plain): a marker's point and icon. */
public class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The plain map moves no marker. */
    public MarkerOptions draggable(boolean draggable) {
        // Ignored here; AMap lets users drag such markers.
        return this;
    }

    /** The plain map is flat: every marker lies on it. */
    public MarkerOptions setFlat(boolean flat) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
