package com.oblator.smartTws.view.SmoothTabLayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip of the social page: a TabLayout whose tabs follow the pager set with setupWithViewPager.
 */
public class SmoothTabLayout extends TabLayout {

    /**
     * XML constructor only, so this view can only be created from a layout.
     */
    public SmoothTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
