/*
 * A bottom popup for picking a height, either in centimetres (units 0, range 50–250) or in feet
 * and inches (any other unit, feet 1–8 and inches 0–11), with an optional wheel to switch unit.
 * hight holds the metric value and inch the imperial total in inches. When confirmed it reports
 * centimetres or total inches through SelectListener.onselect.
 */
package com.oblator.smartTws.view.pop

import android.content.Context
import com.oblator.smartTws.R
import com.oblator.smartTws.utils.UnitUtil
import com.oblator.smartTws.utils.click
import com.oblator.smartTws.utils.setVisible
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.popup_height.*

class HeightPopup(context: Context) : BottomPopupView(context) {
    private var units = 0
    private var hight = 0
    private var inch = 0
    private var unitShow = false
    private var onSelectListener: SelectListener? = null
    private val unitName = mutableListOf(context.getString(R.string.metric), context.getString(R.string.imperial))


    fun setData(units: Int, hight: Int, inch: Int, unitShow: Boolean = false): HeightPopup {
        this.units = units
        this.hight = hight
        this.inch = inch
        this.unitShow = unitShow
        return this
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_height
    }

    fun setOnSelectListener(l: SelectListener): HeightPopup {
        this.onSelectListener = l
        return this
    }

    override fun onCreate() {
        super.onCreate()
        p1.setVisible(unitShow)
        numberPicker1.setMax(if (units == 0) 250 else 8)
        // Min and max come before setSelected because NumberPicker computes the position from the
        // current minimum.
        numberPicker1.setMin(if (units == 0) 50 else 1)
        // Imperial starts at whole feet; for example, inch 70 gives 5.
        numberPicker1.setSelected(if (units == 0) hight else inch / 12)
        numberPicker2.setMax(11)
        numberPicker2.setMin(0)
        p1.setData(unitName)
        // h and i hold the shown or scrolled values, and are reset to the shown values when the
        // unit is switched.
        var h: Int = if (units == 0) hight else inch / 12
        // This is the inches left over; for 70 it is 10.
        var i: Int = inch % 12
        p1.setOnSelectListener {
            units = it
            // The global length flag in UnitUtil changes as soon as the unit wheel moves, even if
            // the popup is then cancelled.
            UnitUtil.unit_length_Metric = it== 0
            numberPicker1.setMax(if (units == 0) 250 else 8)
            numberPicker1.setMin(if (units == 0) 50 else 1)
            numberPicker1.setSelected(if (units == 0) hight else inch / 12)
            // The inches wheel is shown only in imperial.
            ctl2.setVisible(units != 0)
            numberPicker2.setSelected(inch % 12)
            h = if (units == 0) hight else inch / 12
            i = inch % 12
            tv_unit1.text = context.getString(if (units == 0) R.string.cm else R.string.foot)
        }
        p1.setSelected(units)
        numberPicker1.setOnSelectListener { h = it }
        numberPicker2.setOnSelectListener { i = it }

        tv_cancel.click {
            dismiss()
        }
        tv_sure.click {
            dismissWith {
                // Imperial is sent as total inches; for example, 5 ft 10 in gives 5 * 12 + 10 =
                // 70.
                onSelectListener?.onselect(if (units == 0) h else h * 12 + i)
            }
        }
    }
}
