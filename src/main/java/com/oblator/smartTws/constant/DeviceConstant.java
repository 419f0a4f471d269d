/*
 * Plain integer codes for device settings: three type codes numbered 1 to 3, four ANC levels
 * numbered 0 to 3, and three transparency levels numbered 0 to 2.
 */
package com.oblator.smartTws.constant;

public class DeviceConstant {

    public static final int TYPE_THOUGHT = 3;
    public static final int TYPE_ANC_ON = 2;
    public static final int TYPE_ANC_OFF = 1;

    public static final int ANC_LIGHT = 0;
    public static final int ANC_BALANCE = 1;
    public static final int ANC_DEEP = 2;
    public static final int ANC_SMART = 3;

    public static final int TRANSPARENT_TRANSPARENT = 0;
    public static final int TRANSPARENT_PEOPLE = 1;
    public static final int TRANSPARENT_HELP = 2;
}
