/*
 * Sets the status bar colour of an activity's window and chooses light or dark icons from how
 * bright that colour is.
 */
package com.oblator.corn.hystatusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar; on a light colour the icons turn dark so that they stay readable.
 */
public class StatusBarCompat {
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A translucent status bar ignores setStatusBarColor, so that flag is cleared and system
        // bar background drawing is enabled first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
        // Weighted brightness in 0..1, e.g. yellow (255,255,0) gives 0.886, so dark icons; pure
        // blue gives 0.114, so light icons.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is changed; all other system UI flags are kept as they
        // were.
        decor.setSystemUiVisibility(luminance > 0.5
                ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
