/*
 * Holds a map for one MAC string, next to constants that name function ids and head-gesture key
 * ids. The map is a raw HashMap kept by reference, so the class checks nothing about its keys or
 * values. getHashMap returns the live map, so edits through it change this instance.
 */
package com.oblator.smartTws.bean.eventbus;

import java.io.Serializable;
import java.util.HashMap;

public class HeadFunction implements Serializable {
    /**
     * Function ids run from 0x00 to 0x06, while the key ids below start at 0x01, so 0 appears only
     * among the function ids.
     */
    public final static int FUNID_NONE = 0x00;
    public final static int FUNID_RECEIVE_CALL = 0x01;
    public final static int FUNID_REFUSE_CALL = 0x02;
    public final static int FUNID_PERVIOUS = 0x03;
    public final static int FUNID_NEXT = 0x04;
    public final static int FUNID_ADD = 0x05;
    public final static int FUNID_SUB= 0x06;

    public final static int KEYID_NOD_TWICE = 0x01;
    public final static int KEYID_SHAKE_HEAD_TWICE = 0x02;
    public final static int KEYID_TURN_LEFT = 0x03;
    public final static int KEYID_TURN_RIGHT = 0x04;

    String mac = "";
    /**
     * Raw type: entries come back as Object and need casts, and putting a non-serializable entry
     * makes serializing this object fail.
     */
    HashMap hashMap = new HashMap();

    public HashMap getHashMap() {
        return hashMap;
    }

    public String getMac() {
        return mac;
    }

    public void setHashMap(HashMap hashMap) {
        this.hashMap = hashMap;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "HeadFunction{" +
                "mac='" + mac + '\'' +
                ", hashMap=" + hashMap +
                '}';
    }

    public HeadFunction() {
    }

    public HeadFunction(String mac, HashMap hashMap) {
        this.mac = mac;
        this.hashMap = hashMap;
    }
}
