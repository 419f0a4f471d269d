package com.oblator.smartTws.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view (battery levels, "add" links, the connect prompt's button).
 */
public class BaseTextView extends AppCompatTextView {
    /**
     * For code; views built here have no XML attributes.
     */
    public BaseTextView(Context context) {
        super(context);
    }

    /**
     * Used when inflating from XML.
     */
    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
