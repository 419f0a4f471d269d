package com.oblator.smartTws;

/**
 * Build constants (written by hand: the Maven build generates no BuildConfig).
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 1;
}
