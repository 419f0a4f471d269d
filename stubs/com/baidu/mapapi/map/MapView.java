package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

import standin.map.PlainMapView;

/**
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi, not served; plain: the map engine is not
 * rebuilt): a plain map (standin.map.PlainMapView) whose BaiduMap counts as loaded once the view is in
 * a window. The plain map has nothing to pause, resume or free.
 */
public class MapView extends PlainMapView {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.loaded();
    }

    /**
     * Empty here; Baidu's MapView needs these lifecycle calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
