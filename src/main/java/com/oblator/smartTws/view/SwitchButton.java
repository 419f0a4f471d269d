package com.oblator.smartTws.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch of the settings rows (game mode, lost reminder, device features, sleep melody).
 */
public class SwitchButton extends SwitchCompat {
    /**
     * For code; views built here have no XML attributes.
     */
    public SwitchButton(Context context) {
        super(context);
    }

    /**
     * Used when inflating from XML.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
