/*
 * Millisecond durations; oneDay is 0x5265C00, which is 86,400,000, or 24 times oneHour.
 */
package com.oblator.smartTws.net;

public class TimestampConstants {
    public static long oneDay = 0x5265C00;
    public static long oneHour = 3600000;
    public static int oneMinute = 60000;
}
