package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi, not served; plain): the map of a
 * MapView. A new map status moves the view's camera, with the status-change callbacks around it;
 * markers are drawn on the view.
 */
public class BaiduMap {
    private final MapView view;
    private boolean loaded;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMapStatusChangeListener onMapStatusChangeListener;
    private MapStatus mapStatus = new MapStatus.Builder().build();

    BaiduMap(MapView view) {
        this.view = view;
    }

    void loaded() {
        if (!loaded) {
            loaded = true;
            if (onMapLoadedCallback != null) {
                onMapLoadedCallback.onMapLoaded();
            }
        }
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        OnMapStatusChangeListener listener = onMapStatusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(mapStatus);
        }
        mapStatus = update.mapStatus;
        if (mapStatus.target != null) {
            view.moveCamera(mapStatus.target.latitude, mapStatus.target.longitude, mapStatus.zoom);
        }
        if (listener != null) {
            listener.onMapStatusChange(mapStatus);
            listener.onMapStatusChangeFinish(mapStatus);
        }
    }

    /**
     * Returns nothing here, unlike Baidu, whose addOverlay returns the Overlay drawn.
     */
    public void addOverlay(OverlayOptions options) {
        if (options instanceof MarkerOptions) {
            MarkerOptions marker = (MarkerOptions) options;
            view.addMarker(marker.position.latitude, marker.position.longitude,
                    marker.icon != null ? marker.icon.resourceId : 0);
        }
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
