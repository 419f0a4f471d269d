/*
 * A wheel of consecutive integers from mMin to mMax inclusive, 0 to 100 by default. A value and
 * its wheel position are tied by index = value - mMin, and each scroll stores the picked value and
 * passes it to the select listener.
 */
package com.oblator.smartTws.view

import android.content.Context
import android.util.AttributeSet
import com.ycuwq.datepicker.WheelPicker

class NumberPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    WheelPicker<Int>(context, attrs, defStyleAttr) {
    private var mMin = 0
    private var mMax = 100
    private var mSelected = 0
    private var onSelectListener: ((Int) -> Unit)? = null

    init {
        update()
        setSelected(mSelected, false)
        // The wheel hands over the item itself, the integer, so mSelected holds a value rather
        // than a position.
        setOnWheelChangeListener { data, position ->
            mSelected = data

            onSelectListener?.invoke(mSelected)
        }
    }

    private fun update() {
        val list = mutableListOf<Int>()
        val min = mMin
        val max = mMax
        // If min is greater than max the range is empty and the wheel gets an empty list.
        for (i in min..max) {
            list.add(i)
        }
        setDataList(list)
    }


    fun setMax(max: Int) {
        mMax = max
        update()
    }

    /**
     * This rebuilds the list but does not move the wheel, so callers set min and max before
     * setSelected.
     */
    fun setMin(min: Int) {
        mMin = min
        update()
    }

    fun setOnSelectListener(l: (Int) -> Unit) {
        onSelectListener = l
    }

    fun setSelected(selected: Int) {
        setSelected(selected, true)
    }

    private fun setSelected(selected: Int, animated: Boolean) {
        // With mMin 50, selecting 170 gives index 120.
        val index = selected - mMin
        setCurrentPosition(index, animated)
        mSelected = selected
    }

}
