/*
 * Pairs an int id with a LocationUtil.LocationHandler, both fixed at construction and only read
 * back through the getters.
 */
package com.oblator.smartTws.utils;

/**
 * A LocationUtil.LocationHandler with the id that LocationUtil removes it by.
 */
public class HyLocationListener {
    private final int listenerID;
    private final LocationUtil.LocationHandler listener;

    public HyLocationListener(int listenerID, LocationUtil.LocationHandler listener) {
        this.listenerID = listenerID;
        this.listener = listener;
    }

    public int getListenerID() {
        return listenerID;
    }

    public LocationUtil.LocationHandler getListener() {
        return listener;
    }
}
