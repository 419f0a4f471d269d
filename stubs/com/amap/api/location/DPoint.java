package com.amap.api.location;

/** Stand-in for AMap location's DPoint (com.amap.api.location; see AMapLocationClient for why): the app only names the type. */
public class DPoint {
}
