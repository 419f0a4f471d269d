package com.oblator.smartTws.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class DrawUtils {
    public static int dp2px(Context context, int dp) {
        // Rounded to the nearest pixel, e.g. 3 dp at density 2.625 → 7.875 → 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Draws a view that is not attached to a window (e.g. a notification's content) into a
     * bitmap, measured at its wrap-content size.
     */
    public static Bitmap convertViewToBitmap(Context context, View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED in both directions measures the view at its wrap-content size.
        view.measure(unspecified, unspecified);
        // At least 1 px each way, since createBitmap throws on a zero size.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // A view that is not attached is never laid out, so layout must run before draw.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Turns the view round and round (a "searching" spinner) until its animation is cleared.
     */
    public static void startAnimation(View view) {
        // The pivot is the view's own centre (half its width and height).
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One turn per second; the linear interpolator keeps the speed constant through each turn.
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }
}
