/*
 * A bottom popup that confirms destroying an account. It shows a password field only when isEmail
 * is true, and after closing it passes the field's text to DestroyAccountListener.onConfirm.
 */
package com.oblator.smartTws.view.pop

import android.content.Context
import android.widget.TextView
import com.oblator.smartTws.R
import com.oblator.smartTws.utils.setVisible
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.popup_destroy_hint.*

class DestroyHintPopup(context: Context) : BottomPopupView(context) {
    private var onDestroyListener: DestroyAccountListener? = null
    private var isEmail = true
    override fun getImplLayoutId(): Int {
        return R.layout.popup_destroy_hint
    }

    // onCreate reads this flag once, so it must be set before the popup is created.
    fun isEmail(b: Boolean) {
        this.isEmail = b
    }

    fun setOnDestroyListener(l: DestroyAccountListener): DestroyHintPopup {
        onDestroyListener = l
        return this
    }

    override fun onCreate() {
        super.onCreate()
        et_pwd.setVisible(isEmail)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The text is read before dismissing, and it is read even when the field is hidden.
            val psw = et_pwd.text.toString()
            dismissWith {
                onDestroyListener?.onConfirm(psw)
            }
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }
}
