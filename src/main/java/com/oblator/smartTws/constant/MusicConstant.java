/*
 * One string key and three play-mode codes, numbered 1 to 3, with no logic.
 */
package com.oblator.smartTws.constant;

public class MusicConstant {
    public static final String MUSIC_ALL = "MUSIC_ALL";
    public static final int MODE_REPEAT_ONE = 1;
    public static final int MODE_REPEAT_LIST = 2;
    public static final int MODE_RANDOM = 3;
}
