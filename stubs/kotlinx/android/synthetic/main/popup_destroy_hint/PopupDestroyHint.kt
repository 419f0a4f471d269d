// Stands in for the Kotlin Android Extensions plugin (removed from Kotlin): the synthetic view
// properties it generated for layout popup_destroy_hint and that the popups use, found by the same ids.
package kotlinx.android.synthetic.main.popup_destroy_hint

import android.view.View
import android.widget.EditText
import com.oblator.smartTws.R

val View.et_pwd: EditText get() = findViewById<EditText>(R.id.et_pwd)
