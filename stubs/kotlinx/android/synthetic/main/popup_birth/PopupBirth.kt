// Stands in for the Kotlin Android Extensions plugin (removed from Kotlin): the synthetic view
// properties it generated for layout popup_birth and that the popups use, found by the same ids.
package kotlinx.android.synthetic.main.popup_birth

import android.view.View
import android.widget.TextView
import com.oblator.smartTws.R
import com.ycuwq.datepicker.date.DatePicker

val View.dayPicker: DatePicker get() = findViewById<DatePicker>(R.id.dayPicker)
val View.tv_cancel: TextView get() = findViewById<TextView>(R.id.tv_cancel)
val View.tv_sure: TextView get() = findViewById<TextView>(R.id.tv_sure)
