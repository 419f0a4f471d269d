package com.oblator.smartTws.bean.eventbus;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Key functions of one headset: key slot ("1".."12"; odd = left, even = right) to local function
 * id, the same shape as HeadFunction.
 */
public class ButtonFunction implements Serializable {
    /**
     * The mac defaults to empty, not null.
     */
    String mac = "";
    /** typed so that a JSON round trip in the settings store gives Integer values back */
    HashMap<String, Integer> hashMap = new HashMap<>();

    public ButtonFunction() {
    }

    /**
     * A raw HashMap is accepted unchecked; a value that is not an Integer fails only when it is
     * read as one.
     */
    public ButtonFunction(String mac, HashMap hashMap) {
        this.mac = mac;
        this.hashMap = hashMap;
    }

    public HashMap<String, Integer> getHashMap() {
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
        return "ButtonFunction{mac='" + mac + "', hashMap=" + hashMap + '}';
    }
}
