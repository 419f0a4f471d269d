package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi, not served): something to draw on the map. */
public abstract class OverlayOptions {
}
