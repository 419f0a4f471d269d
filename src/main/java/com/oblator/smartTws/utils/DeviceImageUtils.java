package com.oblator.smartTws.utils;

import android.content.Context;
import android.widget.ImageView;

import com.oblator.smartTws.R;

/**
 * Pictures of a headset: the case, the pair, each bud, and the "find" states. Every model shares
 * one placeholder picture per view.
 */
public class DeviceImageUtils {
    /**
     * Distinct codes for setDeviceImage. Only CASE, LEFT and RIGHT get their own picture; LIST,
     * GESTURE and unknown codes show the pair.
     */
    public static final int IMAGE_CASE = 100;
    public static final int IMAGE_LIST = 200;
    public static final int IMAGE_LEFT = 300;
    public static final int IMAGE_RIGHT = 400;
    public static final int IMAGE_GESTURE = 500;

    public enum FindEnum {BOTH, LEFT, RIGHT, STOP}

    /**
     * Shows the picture of the model with this vendor/product id, in the view given by kind
     * (IMAGE_CASE .. IMAGE_GESTURE).
     */
    public static void setDeviceImage(Context context, String vendorId, String productId, ImageView imageView, int kind) {
        // A null view is ignored, so callers can pass the result of a lookup that found nothing.
        if (imageView == null) {
            return;
        }
        switch (kind) {
            case IMAGE_CASE:
                imageView.setImageResource(R.drawable.img_device_case);
                break;
            case IMAGE_LEFT:
                imageView.setImageResource(R.drawable.img_bud_left);
                break;
            case IMAGE_RIGHT:
                imageView.setImageResource(R.drawable.img_bud_right);
                break;
            default:
                imageView.setImageResource(R.drawable.img_device_pair);
                break;
        }
    }

    /**
     * The picture of the find screen: the buds that are ringing, or the pair when none is.
     */
    public static int findProductImg(String name, FindEnum findEnum) {
        switch (findEnum) {
            case BOTH:
                return R.drawable.img_find_both;
            case LEFT:
                return R.drawable.img_bud_left;
            case RIGHT:
                return R.drawable.img_bud_right;
            default:
                return R.drawable.img_device_pair;
        }
    }

    public static int getOtaImg(String name) {
        return R.drawable.img_device_pair;
    }
}
