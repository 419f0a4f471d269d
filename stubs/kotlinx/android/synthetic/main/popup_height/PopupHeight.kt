// Stands in for the Kotlin Android Extensions plugin (removed from Kotlin): the synthetic view
// properties it generated for layout popup_height and that the popups use, found by the same ids.
package kotlinx.android.synthetic.main.popup_height

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oblator.smartTws.R
import com.oblator.smartTws.view.NumberPicker
import com.oblator.smartTws.view.TextPicker

val View.p1: TextPicker get() = findViewById<TextPicker>(R.id.p1)
val View.numberPicker1: NumberPicker get() = findViewById<NumberPicker>(R.id.numberPicker1)
val View.numberPicker2: NumberPicker get() = findViewById<NumberPicker>(R.id.numberPicker2)
val View.ctl2: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.ctl2)
val View.tv_unit1: TextView get() = findViewById<TextView>(R.id.tv_unit1)
val View.tv_cancel: TextView get() = findViewById<TextView>(R.id.tv_cancel)
val View.tv_sure: TextView get() = findViewById<TextView>(R.id.tv_sure)
