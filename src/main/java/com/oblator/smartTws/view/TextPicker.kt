/*
 * A wheel of strings that reports its choice by index, not by text. It starts with the localized
 * male and female strings, with index 0 selected; the public setters return this so calls can be
 * chained.
 */
package com.oblator.smartTws.view

import android.content.Context
import android.util.AttributeSet
import com.oblator.smartTws.R
import com.ycuwq.datepicker.WheelPicker

class TextPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    WheelPicker<String>(context, attrs, defStyleAttr) {

    private var mSelected = 0
    private var onSelectListener: ((Int) -> Unit)? = null

    init {
        setDataList(listOf(context.getString(R.string.male), context.getString(R.string.female)))
        setSelected(mSelected, false)
        // The item text is ignored, and the position is stored as the selection.
        setOnWheelChangeListener { _, position ->
            mSelected = position;
            onSelectListener?.invoke(mSelected)
        }
    }


    fun setData(list: List<String>): TextPicker {
        // This swaps the items but keeps mSelected, which may then point to a different entry.
        setDataList(list)
        return this
    }

    fun setOnSelectListener(l: (Int) -> Unit): TextPicker {
        onSelectListener = l
        return this
    }

    fun setSelected(selected: Int): TextPicker {
        setSelected(selected, true)
        return this
    }

    fun getSelected(): Int {
        return mSelected
    }

    private fun setSelected(selected: Int, animated: Boolean) {
        // The index is used directly as the wheel position, with no offset.
        setCurrentPosition(selected, animated)
        mSelected = selected
    }

}
