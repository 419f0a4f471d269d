/*
 * Keeps a copy of the items and the selected index, draws up to five rows around that index, and
 * turns drags, taps and code calls into index changes clamped to the list.
 */
package com.ycuwq.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ycuwq wheel picker's WheelPicker (com.ycuwq.datepicker, not served): a wheel of
 * items that shows the selected one in the middle with two neighbours on each side. Dragging moves
 * the selection one item per item height, a tap on a neighbour selects it; when a touch ends on
 * another item than it began, the listener hears the new item and its position. Setting the position
 * from code moves the wheel without telling the listener (and without animation).
 */
public class WheelPicker<T> extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private List<T> dataList = new ArrayList<>();
    private int currentPosition;
    private OnWheelChangeListener<T> onWheelChangeListener;
    private float downY;
    private int downPosition;

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = paint.getTextSize() * 2;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = new ArrayList<>(dataList);
        currentPosition = Math.max(0, Math.min(currentPosition, this.dataList.size() - 1));
        requestLayout();
        invalidate();
    }

    /**
     * smoothScroll is ignored in this stub, so the wheel always jumps straight to the position,
     * unlike the library's wheel, which animates the scroll when it is true.
     */
    public void setCurrentPosition(int currentPosition, boolean smoothScroll) {
        if (currentPosition >= 0 && currentPosition < dataList.size()) {
            this.currentPosition = currentPosition;
            invalidate();
        }
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> onWheelChangeListener) {
        this.onWheelChangeListener = onWheelChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (T item : dataList) {
            width = Math.max(width, paint.measureText(String.valueOf(item)));
        }
        setMeasuredDimension(resolveSize((int) (width + itemHeight), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int position = currentPosition + offset;
            if (position < 0 || position >= dataList.size()) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            float baseline = middle + offset * itemHeight - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(dataList.get(position)), getWidth() / 2f, baseline, paint);
        }
    }

    /**
     * A quick flick moves only as far as the finger went, with no fling momentum afterwards,
     * unlike the library's wheel, which keeps scrolling after a fast swipe.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) {
            return false;
        }
        float dy = downY - event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = currentPosition;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(downPosition + Math.round(dy / itemHeight));
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(dy) < itemHeight / 2) { // a tap: the item under the finger
                    moveTo(downPosition + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                } else {
                    moveTo(downPosition + Math.round(dy / itemHeight));
                }
                if (currentPosition != downPosition && onWheelChangeListener != null) {
                    onWheelChangeListener.onWheelSelected(dataList.get(currentPosition), currentPosition);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                moveTo(downPosition);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(int position) {
        setCurrentPosition(Math.max(0, Math.min(position, dataList.size() - 1)), false);
    }

    public interface OnWheelChangeListener<T> {
        void onWheelSelected(T item, int position);
    }
}
