package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi, not served): a status to move to. */
public class MapStatusUpdate {
    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
