/*
 * A ViewPager whose swiping can be switched off with setNoScroll, while page changes made in code
 * still work. It asks its parent not to intercept touches on every event, so an enclosing
 * scrolling container does not take its gestures.
 */
package com.oblator.smartTws.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScrollDisableViewPager extends ViewPager {

    private boolean noScroll = false;

    public ScrollDisableViewPager(Context context) {
        super(context);
    }

    public ScrollDisableViewPager( Context context,  AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev) {
        // Runs for every event, whether or not scrolling is disabled.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev) {

        // With scrolling off, returning false here and in onTouchEvent lets events reach the child
        // pages, and the pager never starts a drag.
        if (noScroll)

            return false;

        else

            return super.onInterceptTouchEvent(ev);

    }
    @Override
    public boolean onTouchEvent( MotionEvent ev) {

        if (noScroll)

            return false;

        else

            return super.onTouchEvent(ev);

    }
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {

        super.setCurrentItem(item, smoothScroll);
    }
    @Override

    public void setCurrentItem(int item) {

        // The one-argument form always jumps without animation, while the two-argument form keeps
        // the caller's choice.
        super.setCurrentItem(item, false);
    }
    public void setNoScroll(boolean noScroll) {this.noScroll = noScroll;}

}
