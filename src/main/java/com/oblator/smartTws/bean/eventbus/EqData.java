package com.oblator.smartTws.bean.eventbus;

import java.io.Serializable;

/**
 * One EQ preset of a headset: index 1..6 for the built-in ones, 255 for the custom curve, with its
 * ten band values and its display name.
 */
public class EqData implements Serializable {
    private String mac;
    private int index;
    /**
     * Stored as given, not copied, so later changes to the caller's array show here.
     */
    private byte[] eqData;
    private String name;

    public EqData(String mac, int index, byte[] eqData, String name) {
        this.mac = mac;
        this.index = index;
        this.eqData = eqData;
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getEqData() {
        return eqData;
    }

    public void setEqData(byte[] eqData) {
        this.eqData = eqData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
