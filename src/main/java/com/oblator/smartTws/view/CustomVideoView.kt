/*
 * A VideoView that takes whatever size its layout offers instead of sizing itself to the video,
 * while key presses and the prepared listener go straight to the parent class.
 */
package com.oblator.smartTws.view

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.VideoView

class CustomVideoView : VideoView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    // Fill the whole measured area instead of keeping the video's aspect ratio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize with a wanted size of 0 returns the spec size for EXACTLY and AT_MOST
        // specs and 0 for UNSPECIFIED, so inside an unbounded parent this dimension measures as
        // zero.
        val width = getDefaultSize(0, widthMeasureSpec)
        val height = getDefaultSize(0, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun setOnPreparedListener(l: MediaPlayer.OnPreparedListener?) {
        super.setOnPreparedListener(l)
    }
}
