package com.oblator.smartTws.utils;

import android.widget.SeekBar;

public class SeekBarUtil {
    /**
     * Shows a battery level (0..100; above is shown full) on a seek bar used as a gauge.
     */
    public static void setBattaryProgressToSeekBar(SeekBar seekBar, int battery) {
        // Max is set first so the progress is not clamped against an earlier max.
        seekBar.setMax(100);
        // A negative level shows as empty.
        seekBar.setProgress(Math.max(0, Math.min(100, battery)));
    }
}
