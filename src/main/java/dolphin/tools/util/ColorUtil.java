package dolphin.tools.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Adds delta to each of the red, green and blue channels, kept within 0..255; alpha stays.
     * A negative delta gives a darker shade.
     */
    public static int offset(int color, int delta) {
        return Color.argb(Color.alpha(color), clamp(Color.red(color) + delta),
                clamp(Color.green(color) + delta), clamp(Color.blue(color) + delta));
    }

    private static int clamp(int v) {
        // For example, blue 128 with delta 200 gives 328, kept at 255; red 30 with delta -50 gives
        // 0.
        return Math.max(0, Math.min(255, v));
    }
}
