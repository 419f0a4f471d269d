/*
 * Holds a battery snapshot for a left unit, a right unit and a box, with a charging flag for each,
 * tied to a device by a MAC string. The values are plain fields set through the full constructor
 * or through individual setters. Nothing clamps the integer levels to a range, so a reader gets
 * back exactly what was stored.
 */
package com.oblator.smartTws.bean.eventbus;

import java.io.Serializable;

public class Battery implements Serializable {
    String mac;
    int leftBattery;
    int rightBattery;
    int boxBattery;
    /**
     * The boolean fields carry an is prefix, but their accessors are named isLeftCharge and
     * setLeftCharge, so property names derived from the accessors are leftCharge, rightCharge and
     * boxCharge.
     */
    boolean isLeftCharge;//是否正在充电
    boolean isRightCharge;//是否正在充电
    boolean isBoxCharge;//是否正在充电

    public int getBoxBattery() {
        return boxBattery;
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public String getMac() {
        return mac;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    public boolean isBoxCharge() {
        return isBoxCharge;
    }

    public boolean isLeftCharge() {
        return isLeftCharge;
    }

    public boolean isRightCharge() {
        return isRightCharge;
    }

    public void setBoxBattery(int boxBattery) {
        this.boxBattery = boxBattery;
    }

    public void setBoxCharge(boolean boxCharge) {
        isBoxCharge = boxCharge;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public void setLeftCharge(boolean leftCharge) {
        isLeftCharge = leftCharge;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }

    public void setRightCharge(boolean rightCharge) {
        isRightCharge = rightCharge;
    }

    @Override
    public String toString() {
        // Quotes mac, so a null mac prints as mac='null'.
        return "Battery{" +
                "mac='" + mac + '\'' +
                ", leftBattery=" + leftBattery +
                ", rightBattery=" + rightBattery +
                ", boxBattery=" + boxBattery +
                ", isLeftCharge=" + isLeftCharge +
                ", isRightCharge=" + isRightCharge +
                ", isBoxCharge=" + isBoxCharge +
                '}';
    }

    /**
     * Leaves every level at 0, every flag false and mac null.
     */
    public Battery() {
    }

    /**
     * Argument order is mac, then the left, right and box levels, then the left, right and box
     * flags; swapping two arguments of the same type still compiles and silently stores the wrong
     * values.
     */
    public Battery(String mac, int leftBattery, int rightBattery, int boxBattery, boolean isLeftCharge, boolean isRightCharge, boolean isBoxCharge) {
        this.mac = mac;
        this.leftBattery = leftBattery;
        this.rightBattery = rightBattery;
        this.boxBattery = boxBattery;
        this.isLeftCharge = isLeftCharge;
        this.isRightCharge = isRightCharge;
        this.isBoxCharge = isBoxCharge;
    }
}
