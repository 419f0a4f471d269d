/*
 * Holds one earbud advert's decoded fields, set once by the constructor, plus a Battery object
 * that callers attach later through setBattery. The raw box, left and right levels have no getters
 * and show only in toString. Callers read the open and bind flags as values derived from the
 * stored number and text.
 */
package com.oblator.smartTws.bean;

import com.oblator.smartTws.bean.eventbus.Battery;

import java.io.Serializable;

/**
 * What an HY earbud advert says (BleTools.getAnalysisData): name, classic MAC, BLE address,
 * battery levels, vendor/product id and LDAC. The status record is advertised while the case is
 * open, which isInEar marks with 1; bindState is "1" when the buds report themselves bound.
 */
public class BroadcastInfo implements Serializable {
    private String name;
    private String classicMac;
    private String bleAddress;
    private int box;
    private int left;
    private int right;
    private int isInEar;
    /**
     * Kept as the text that was parsed; getBindState turns it into 0 or 1.
     */
    private String bindState;
    private String vid;
    private String pid;
    private boolean isLDAC;
    /**
     * Null until setBattery; the constructor does not build it from box, left and right.
     */
    private Battery battery;

    public BroadcastInfo(String name, String classicMac, String bleAddress, int box, int left, int right,
                         int isInEar, String bindState, String vid, String pid, boolean isLDAC) {
        this.name = name;
        this.classicMac = classicMac;
        this.bleAddress = bleAddress;
        this.box = box;
        this.left = left;
        this.right = right;
        this.isInEar = isInEar;
        this.bindState = bindState;
        this.vid = vid;
        this.pid = pid;
        this.isLDAC = isLDAC;
    }

    public String getName() {
        return name;
    }

    public String getClassicMac() {
        return classicMac;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public String getVid() {
        return vid;
    }

    public String getPid() {
        return pid;
    }

    public boolean isLDAC() {
        return isLDAC;
    }

    public boolean isOpen() {
        // The case-open state is stored in isInEar, and any value other than 1 reads as closed.
        return isInEar == 1;
    }

    public int getBindState() {
        // Null or any text but "1" gives 0, so an advert without a bind field counts as unbound.
        return "1".equals(bindState) ? 1 : 0;
    }

    public Battery getBattery() {
        return battery;
    }

    public void setBattery(Battery battery) {
        this.battery = battery;
    }

    @Override
    public String toString() {
        // The battery prints through its own toString, or as null when none has been set.
        return "BroadcastInfo{name='" + name + "', classicMac='" + classicMac + "', bleAddress='" + bleAddress
                + "', box=" + box + ", left=" + left + ", right=" + right + ", isInEar=" + isInEar
                + ", bindState='" + bindState + "', vid='" + vid + "', pid='" + pid + "', isLDAC=" + isLDAC
                + ", battery=" + battery + '}';
    }
}
