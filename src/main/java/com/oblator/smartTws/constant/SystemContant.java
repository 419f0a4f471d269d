/*
 * Shared date and time patterns kept in static fields, all with English locale, plus two numeric
 * values. One of those values is the length of a day in milliseconds: 1000*60*60*24 = 86,400,000,
 * despite the Second in its name. The pattern fields start as 24-hour layouts.
 * initSystemTimeFormat reads the device clock setting and, when it is 12-hour, swaps eight of them
 * for hh/aa versions, so code reading those fields follows the user's clock style. Fields with an
 * E suffix and the date-only fields are never reassigned here, so they keep one fixed layout.
 */
package com.oblator.smartTws.constant;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SystemContant {
    public static final int heartRateSample = 15;
    /**
     * 一天的时间
     */
    public static final long onedaySecond = 1000 * 60 * 60 * 24;

    /**
     * Until initSystemTimeFormat switches it, 14:05 formats here as "14:05". After the switch the
     * same time gives "02:05 PM", and timeFormat0s gives "02:05PM" with no space.
     */
    public static SimpleDateFormat timeFormat0 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat0s = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * timeFormat1E keeps this 24-hour layout in both clock modes while timeFormat1 may be
     * replaced, so strings written with the E form keep one shape whatever the device setting.
     */
    public static SimpleDateFormat timeFormat1E = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat2a = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat3 = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);
    /**
     * The two non-Latin characters are not pattern letters, so they are copied literally after the
     * month and day numbers, which are not zero-padded.
     */
    public static SimpleDateFormat timeFormat4 = new SimpleDateFormat("M月d日", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat6 = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat7 = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
    /**
     * In 12-hour mode timeFormat7 becomes "yyyyMMdd hhmm aa", gaining spaces and a marker, while
     * this one stays as compact digits.
     */
    public static SimpleDateFormat timeFormat7E = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat9 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat9E = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat10 = new SimpleDateFormat("dd/MMM", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat11s = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat12 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat12E = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat13 = new SimpleDateFormat("MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat13c = new SimpleDateFormat("MM/dd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat15 = new SimpleDateFormat("yyyy-MMM", Locale.ENGLISH);
    /**
     * Locale.ENGLISH fixes month names whatever the device language, so MMM gives a short English
     * name such as "Mar".
     */
    public static SimpleDateFormat timeFormat16 = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat17 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
    /**
     * EEEE gives the full English weekday name, such as "Monday".
     */
    public static SimpleDateFormat timeFormat18 = new SimpleDateFormat("EEEE", Locale.ENGLISH);

    public static SimpleDateFormat timeFormat19 = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat20 = new SimpleDateFormat("yyyy/MM", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat21 = new SimpleDateFormat("MM/dd HH:mm", Locale.ENGLISH);

    public static SimpleDateFormat timeFormat22 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);


    // 判断系统24小时制/12小时制类型
    public static void initSystemTimeFormat(Context context) {
//        24小时制为 is24HourFormat == true
//        12小时制为 is24HourFormat == false
        if (!DateFormat.is24HourFormat(context)) {
            // Only reached under a 12-hour setting; under a 24-hour setting the method changes
            // nothing, so the fields keep whatever patterns they currently hold. hh counts 01 to
            // 12 and aa appends AM or PM, so 00:30 becomes "12:30 AM".
            timeFormat0 = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
            timeFormat0s = new SimpleDateFormat("hh:mmaa", Locale.ENGLISH);
            timeFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.ENGLISH);
            timeFormat3 = new SimpleDateFormat("MM-dd hh:mm aa", Locale.ENGLISH);
            timeFormat7 = new SimpleDateFormat("yyyyMMdd hhmm aa", Locale.ENGLISH);
            timeFormat9 = new SimpleDateFormat("yyyyMMdd hhmmss aa", Locale.ENGLISH);
            timeFormat12 = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
            timeFormat17 = new SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.ENGLISH);
        }
    }
}
