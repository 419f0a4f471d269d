/*
 * Carries one device's noise-control settings, tied to a MAC string: a mode value plus three
 * integer levels. It implements Serializable, so instances can be written whole into object
 * streams. It has getters, setters and a toString that prints every field.
 */
package com.oblator.smartTws.bean.eventbus;

public class Anc implements java.io.Serializable {
    String mac;
    /**
     * The mode defaults to 1 while the three levels default to 0, so a no-arg instance already has
     * a non-zero mode.
     */
    int ancMode = 1;//噪音模式
    int noiseValue = 0;//主动降噪档位
    int ancLevel = 0;//除噪强度
    int transparentLevel = 0;//通透强度

    public int getAncLevel() {
        return ancLevel;
    }

    public int getAncMode() {
        return ancMode;
    }

    public String getMac() {
        return mac;
    }

    public int getNoiseValue() {
        return noiseValue;
    }

    public int getTransparentLevel() {
        return transparentLevel;
    }

    public void setAncLevel(int ancLevel) {
        this.ancLevel = ancLevel;
    }

    public void setAncMode(int ancMode) {
        this.ancMode = ancMode;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNoiseValue(int noiseValue) {
        this.noiseValue = noiseValue;
    }

    public void setTransparentLevel(int transparentLevel) {
        this.transparentLevel = transparentLevel;
    }

    @Override
    public String toString() {
        // Quotes mac, so a null mac prints as mac='null' rather than throwing.
        return "Anc{" +
                "mac='" + mac + '\'' +
                ", ancMode=" + ancMode +
                ", noiseValue=" + noiseValue +
                ", ancLevel=" + ancLevel +
                ", transparentLevel=" + transparentLevel +
                '}';
    }

    public Anc() {
    }

    /**
     * Sets only mac, mode and noise value; ancLevel and transparentLevel keep their default of 0.
     */
    public Anc(String mac, int ancMode, int noiseValue) {
        this.mac = mac;
        this.ancMode = ancMode;
        this.noiseValue = noiseValue;
    }
}
