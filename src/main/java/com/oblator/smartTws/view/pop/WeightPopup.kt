/*
 * A bottom popup for picking a weight on one integer wheel: kilograms from 10 to 250 when units is
 * 0, pounds from 22 to 552 otherwise. After closing it reports the chosen value through
 * SelectListener.onselect.
 */
package com.oblator.smartTws.view.pop

import android.content.Context
import com.oblator.smartTws.R
import com.oblator.smartTws.utils.click
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.popup_weight.*

class WeightPopup(context: Context) : BottomPopupView(context) {
    private var units = 0
    private var num = 0
    private var onSelectListener: SelectListener? = null

    fun setData(units: Int, num: Int): WeightPopup {
        this.units = units
        this.num = num
        return this
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_weight
    }

    fun setOnSelectListener(l: SelectListener): WeightPopup {
        this.onSelectListener = l
        return this
    }

    override fun onCreate() {
        super.onCreate()
        // The range is set before setSelected because the wheel position is num minus the minimum;
        // for example, 70 kg gives index 60.
        numberPicker.setMax(if (units == 0) 250 else 552)
        numberPicker.setMin(if (units == 0) 10 else 22)
        numberPicker.setSelected(num)
        tv_unit.text = context.getString(if (units == 0) R.string.kg else R.string.lbs)
        // This starts at the value passed in and changes only when the wheel moves.
        var weight = num
        numberPicker.setOnSelectListener { weight = it }
        tv_cancel.click {
            dismiss()
        }
        tv_sure.click {
            dismissWith {
                // The listener is called only when the value changed, so confirming the starting
                // weight reports nothing.
                if (num != weight)
                    onSelectListener?.onselect(weight)
            }

        }
    }
}
