package com.ycuwq.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ycuwq.datepicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the ycuwq wheel picker's DatePicker (com.ycuwq.datepicker, not served): year, month
 * and day wheels (months 1 to 12), starting at today, from 1900 up to the latest date allowed
 * (setMaxDate; else 2100). Each wheel offers only what keeps the date real and not past the latest
 * date. When the user turns a wheel, the listener hears the whole date; setDate moves the wheels
 * without telling it.
 */
public class DatePicker extends LinearLayout {
    private static final int FIRST_YEAR = 1900;

    private final WheelPicker<Integer> yearPicker, monthPicker, dayPicker;
    private long maxDate = Long.MAX_VALUE;
    private int year, month, day;
    private OnDateSelectedListener onDateSelectedListener;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = wheel(context);
        monthPicker = wheel(context);
        dayPicker = wheel(context);
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    private WheelPicker<Integer> wheel(Context context) {
        WheelPicker<Integer> wheel = new WheelPicker<>(context, null, 0);
        wheel.setOnWheelChangeListener((item, position) -> {
            if (wheel == yearPicker) {
                year = item;
            } else if (wheel == monthPicker) {
                month = item;
            } else {
                day = item;
            }
            update();
            if (onDateSelectedListener != null) {
                onDateSelectedListener.onDateSelected(year, month, day);
            }
        });
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        update();
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        update();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    /** Brings the date within range and gives each wheel the values it may offer. */
    private void update() {
        int lastYear = 2100, lastMonth = 12, lastDay = 31;
        if (maxDate != Long.MAX_VALUE) {
            Calendar max = Calendar.getInstance();
            max.setTimeInMillis(maxDate);
            lastYear = max.get(Calendar.YEAR);
            lastMonth = max.get(Calendar.MONTH) + 1;
            lastDay = max.get(Calendar.DAY_OF_MONTH);
        }
        year = Math.max(FIRST_YEAR, Math.min(year, lastYear));
        int months = year == lastYear ? lastMonth : 12;
        month = Math.max(1, Math.min(month, months));
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == lastYear && month == lastMonth) {
            days = Math.min(days, lastDay);
        }
        day = Math.max(1, Math.min(day, days));
        show(yearPicker, FIRST_YEAR, lastYear, year);
        show(monthPicker, 1, months, month);
        show(dayPicker, 1, days, day);
    }

    private static void show(WheelPicker<Integer> wheel, int from, int to, int value) {
        List<Integer> values = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            values.add(i);
        }
        wheel.setDataList(values);
        wheel.setCurrentPosition(value - from, false);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }
}
