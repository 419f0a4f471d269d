/*
 * A bottom popup for picking a date no later than now. It hands back a zero-padded year-month-day
 * string through OnSelectListener with position 0 once the popup has closed.
 */
package com.oblator.smartTws.view.pop

import android.content.Context
import com.oblator.smartTws.R
import com.oblator.smartTws.utils.click
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import kotlinx.android.synthetic.main.popup_birth.*

class BirthPopup(context: Context) : BottomPopupView(context) {
    private var birthday: String = ""
    private var onSelectListener: OnSelectListener? = null

    fun setData(birthday: String): BirthPopup {
        this.birthday = birthday
        return this
    }

    fun setOnSelectListener(l: OnSelectListener): BirthPopup {
        this.onSelectListener = l
        return this
    }

    override fun getImplLayoutId() = R.layout.popup_birth
    override fun onCreate() {
        super.onCreate()
        // This starts as the string passed in, so confirming without scrolling returns it
        // unchanged, even when it is empty.
        var date = birthday
        dayPicker.setMaxDate(System.currentTimeMillis())
        // Months and days below 10 get a leading zero; for example, year 2001, month 3 and day 7
        // become "2001-03-07".
        dayPicker.setOnDateSelectedListener { year, month, dayOfMonth ->
            date = "$year-${if (month < 10) "0$month" else "$month"}-${if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"}"
        }
        if (birthday.length>0){
            val data = birthday.split("-")
            // The wheel is preset only when the string splits into exactly three parts; toInt
            // throws if a part is not numeric.
            if (data.size==3){
                dayPicker.setDate(data[0].toInt(),data[1].toInt(),data[2].toInt())
            }
        }
        tv_cancel.click {
            dismiss()
        }
        tv_sure.click {
            // The callback runs after the popup has closed, not when the button is pressed.
            dismissWith {
                onSelectListener?.onSelect(0,date)
            }

        }
    }


}
