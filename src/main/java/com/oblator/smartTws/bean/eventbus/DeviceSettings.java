/*
 * Gathers everything kept for one headset device: names, BLE, classic and box MAC strings, nested
 * Battery, ButtonFunction, ConnectState, Anc, Version and EQ objects, a location and many integer
 * feature switches. Most members are plain get/set pairs. The exceptions are getButtonFunction,
 * which creates and keeps a default on first read, and setVendorId/setProductId, which replace
 * empty input with "1". Nested objects are held by reference, so changing a returned Battery or EQ
 * list changes this instance too. Serializing succeeds only if every non-null nested object is
 * serializable.
 */
package com.oblator.smartTws.bean.eventbus;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSettings implements Serializable {
    /**
     * The string fields start as empty strings, so they are non-null until a setter stores null;
     * vendorId and productId have no initializer and start null.
     */
    String name = "";//耳机蓝牙名
    String nickName = "";//设备昵称
    String bleMac = "";//耳机BleMac地址
    String classicMac = "";//耳机经典蓝牙地址
    String boxMac = "";//充电盒Mac地址
    /**
     * battery, buttonFunction, connectState and headFunction start null, so callers must
     * null-check them; buttonFunction is the exception, since its getter fills it in.
     */
    Battery battery;//电池
    ButtonFunction buttonFunction;//按键功能
    ConnectState connectState;//连接状态
    /**
     * eqData, version and anc are created up front so their getters return non-null on a fresh
     * instance, though a setter may still store null later.
     */
    List<EqData> eqData = new ArrayList<>();//音效
    Version version = new Version();//设置版本
    /**
     * Stored as primitive float; the Float getters box it, and the Float setters unbox their
     * argument, which throws NullPointerException on null.
     */
    float latitude = 0.000000f;//纬度
    float longitude = 0.000000f;//经度
    Anc anc = new Anc();
    boolean isGameMode = false;//是否是游戏模式
    boolean isPrimary = false;//是否是主耳
    String sn = "";//耳机sn唯一标识
    int smartVoice = 0;
    int autoReceiveCall = 0;//自动接听
    int doublePhotograph = 0;//轻点耳机 2 下触发拍照
    int monitorWear = 0;//佩戴监听
    int healthRemind = 0;//健康提醒
    int sleepTrack = 0;//睡眠跟踪
    int lostRemind = 0;//丢失提醒
    /**
     * notify defaults to 1 and sleepPlayTime to 30, while the other integer switches default to 0,
     * so a fresh instance is not all zeros.
     */
    int notify = 1;//通知
    int sleepPlay = 0;//休眠模式
    int sleepPlayTime = 30;//休眠模式耗时
    HeadFunction headFunction;
    String vendorId;
    String productId;

    public Anc getAnc() {
        return anc;
    }

    public int getAutoReceiveCall() {
        return autoReceiveCall;
    }

    public Battery getBattery() {
        return battery;
    }

    public String getBleMac() {
        return bleMac;
    }

    public String getBoxMac() {
        return boxMac;
    }

    /**
     * Builds a default ButtonFunction on the first call, passes the current bleMac to its setMac
     * and keeps it, so later calls return that same object. A later setBleMac only assigns the
     * field and does not reach the stored ButtonFunction.
     */
    public ButtonFunction getButtonFunction() {
        if (buttonFunction == null) {
            buttonFunction = new ButtonFunction();
            buttonFunction.setMac(bleMac);
        }
        return buttonFunction;
    }

    public int getDoublePhotograph() {
        return doublePhotograph;
    }

    public String getClassicMac() {
        return classicMac;
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    public List<EqData> getEqData() {
        return eqData;
    }

    public HeadFunction getHeadFunction() {
        return headFunction;
    }

    public int getHealthRemind() {
        return healthRemind;
    }

    /**
     * Boxes the primitive field, so the result is never null, even before any setter runs.
     */
    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public int getLostRemind() {
        return lostRemind;
    }

    public int getMonitorWear() {
        return monitorWear;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public int getNotify() {
        return notify;
    }

    public String getProductId() {
        return productId;
    }

    public int getSleepPlay() {
        return sleepPlay;
    }

    public int getSleepPlayTime() {
        return sleepPlayTime;
    }

    public int getSleepTrack() {
        return sleepTrack;
    }

    public int getSmartVoice() {
        return smartVoice;
    }

    public String getSn() {
        return sn;
    }

    public String getVendorId() {
        return vendorId;
    }

    public Version getVersion() {
        return version;
    }

    public boolean isGameMode() {
        return isGameMode;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setAnc(Anc anc) {
        this.anc = anc;
    }

    public void setAutoReceiveCall(int autoReceiveCall) {
        this.autoReceiveCall = autoReceiveCall;
    }

    public void setBattery(Battery battery) {
        this.battery = battery;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public void setBoxMac(String boxMac) {
        this.boxMac = boxMac;
    }

    public void setButtonFunction(ButtonFunction buttonFunction) {
        this.buttonFunction = buttonFunction;
    }

    /**
     * Overload taking a boxed Float, chosen only for Float arguments, since a primitive float or
     * int argument picks the float overload below without boxing; a null argument throws
     * NullPointerException on unboxing.
     */
    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public void setDoublePhotograph(int doublePhotograph) {
        this.doublePhotograph = doublePhotograph;
    }

    public void setClassicMac(String classicMac) {
        this.classicMac = classicMac;
    }

    public void setConnectState(ConnectState connectState) {
        this.connectState = connectState;
    }

    public void setEqData(List<EqData> eqData) {
        // Stores the caller's list reference, so the caller's later edits show here, and a null
        // argument replaces the default empty list.
        this.eqData = eqData;
    }

    public void setGameMode(boolean gameMode) {
        isGameMode = gameMode;
    }

    public void setHeadFunction(HeadFunction headFunction) {
        this.headFunction = headFunction;
    }

    public void setHealthRemind(int healthRemind) {
        this.healthRemind = healthRemind;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setLostRemind(int lostRemind) {
        this.lostRemind = lostRemind;
    }

    public void setMonitorWear(int monitorWear) {
        this.monitorWear = monitorWear;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    public void setProductId(String productId) {
        // Empty or null input becomes "1", so this setter never stores null or an empty string;
        // for example setProductId("") stores "1" while setProductId("23") stores "23".
        this.productId = TextUtils.isEmpty(productId) ? "1" : productId;
    }

    public void setSleepPlay(int sleepPlay) {
        this.sleepPlay = sleepPlay;
    }

    public void setSleepPlayTime(int sleepPlayTime) {
        this.sleepPlayTime = sleepPlayTime;
    }

    public void setSleepTrack(int sleepTrack) {
        this.sleepTrack = sleepTrack;
    }

    public void setSmartVoice(int smartVoice) {
        this.smartVoice = smartVoice;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setVendorId(String vendorId) {
        // Same rule as setProductId: empty or null input becomes "1".
        this.vendorId = TextUtils.isEmpty(vendorId) ? "1" : vendorId;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Reads buttonFunction directly rather than through its getter, so it prints null without
        // creating a default.
        return "DeviceSettings{" +
                "name='" + name + '\'' +
                ", nickName='" + nickName + '\'' +
                ", bleMac='" + bleMac + '\'' +
                ", classicMac='" + classicMac + '\'' +
                ", boxMac='" + boxMac + '\'' +
                ", battery=" + battery +
                ", buttonFunction=" + buttonFunction +
                ", connectState=" + connectState +
                ", eqData=" + eqData +
                ", version=" + version +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", anc=" + anc +
                ", isGameMode=" + isGameMode +
                ", isPrimary=" + isPrimary +
                ", sn='" + sn + '\'' +
                ", smartVoice=" + smartVoice +
                ", autoReceiveCall=" + autoReceiveCall +
                ", doublePhotograph=" + doublePhotograph +
                ", monitorWear=" + monitorWear +
                ", healthRemind=" + healthRemind +
                ", sleepTrack=" + sleepTrack +
                ", lostRemind=" + lostRemind +
                ", notify=" + notify +
                ", headFunction=" + headFunction +
                ", sleepPlay=" + sleepPlay +
                ", sleepPlayTime=" + sleepPlayTime +
                ", vendorId=" + vendorId +
                ", productId=" + productId +
                '}';
    }

    /**
     * Leaves every field at its declared default, so vendorId and productId stay null.
     */
    public DeviceSettings() {

    }

    /**
     * Assigns vendorId and productId directly rather than through their setters, so empty or null
     * arguments are stored as given instead of becoming "1".
     */
    public DeviceSettings(String name, String bleMac, String classicMac, String vendorId, String productId) {
        this.name = name;
        this.bleMac = bleMac;
        this.classicMac = classicMac;
        this.vendorId = vendorId;
        this.productId = productId;
    }
}
