// Stands in for the Kotlin Android Extensions plugin (removed from Kotlin): the synthetic view
// properties it generated for layout popup_weight and that the popups use, found by the same ids.
package kotlinx.android.synthetic.main.popup_weight

import android.view.View
import android.widget.TextView
import com.oblator.smartTws.R
import com.oblator.smartTws.view.NumberPicker

val View.numberPicker: NumberPicker get() = findViewById<NumberPicker>(R.id.numberPicker)
val View.tv_unit: TextView get() = findViewById<TextView>(R.id.tv_unit)
val View.tv_cancel: TextView get() = findViewById<TextView>(R.id.tv_cancel)
val View.tv_sure: TextView get() = findViewById<TextView>(R.id.tv_sure)
