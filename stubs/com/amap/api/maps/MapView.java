package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import standin.map.PlainMapView;

/**
 * Stand-in for AMap 3dmap's MapView (com.amap.api.maps; the served 3dmap jar draws through Android
 * native libraries that cannot load here; plain: the map engine is not rebuilt): a plain map
 * (standin.map.PlainMapView). The plain map has no state to create, pause, resume, save or free.
 */
public class MapView extends PlainMapView {
    private final AMap map = new AMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty here; AMap's MapView needs these lifecycle calls.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
