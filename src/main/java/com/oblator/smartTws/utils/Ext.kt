/*
 * Shared Kotlin extension helpers for an Android app: click throttling, view visibility and
 * margins, RecyclerView layout setup, list splitting, file deletion and hashing, date and unit
 * conversion, Glide image loading, LiveData and ViewPager2 callbacks, and share intents. The
 * top-level helpers do not depend on each other. The exception is click, which reads and writes
 * the process-wide triggerLastTime and triggerDelay, so every view wired through it shares a
 * single throttle window.
 */
package com.oblator.smartTws.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor

/**
 * Time in milliseconds of the last accepted click, shared by every view that uses click, so a tap
 * on one view can block a tap on another.
 */
var triggerLastTime = 0L

/**
 * Minimum gap in milliseconds between accepted clicks. It is a mutable global, so changing it
 * affects every listener set through click.
 */
var triggerDelay = 600L

fun <T : View> T.click(click: (T) -> Unit) {
    setOnClickListener {
        // The handler only runs when clickEnable accepts the tap. Rejected taps are dropped and
        // not queued.
        if (clickEnable()) {
            click(this)
        }
    }
}

/**
 * With a 600 ms delay, a tap at 1000 is accepted and stored. A tap at 1400 is rejected because the
 * gap is 400. A tap at 1700 is accepted because the gap is 700. Only accepted taps move
 * triggerLastTime forward.
 */
private fun <T : View> T.clickEnable(): Boolean {
    val currentTime = System.currentTimeMillis()
    var flag = false
    if (currentTime - triggerLastTime >= triggerDelay) {
        triggerLastTime = currentTime
        flag = true
    }
    return flag
}


fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setInVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.setInVisible() {
    visibility = View.INVISIBLE
}

fun View.fitSystemWindows() {
    systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
}

/**
 * Splits the list into chunks of length items, with the remainder in the final chunk. For a size
 * of 7 and a length of 3 the segment count is 7/3+1, which is 3, giving [0,3), [3,6) and [6,7).
 * The chunks are subList views of the receiver, so later changes to the source list affect them.
 */
fun <T> List<T>?.averageAssignFixLength(length: Int): List<List<T>> {
    val segmentList = arrayListOf<List<T>>()
    // A null or empty receiver, or a non-positive length, yields an empty result rather than an
    // error.
    if (this.isNullOrEmpty() || length <= 0) {
        return segmentList
    }
    // When one chunk would cover everything, the receiver itself is returned as the only element.
    if (length >= this.size) {
        segmentList.add(this)
        return segmentList
    }
    val segmentNumber: Int = if (this.size % length == 0) {
        this.size / length
    } else {
        this.size / length + 1
    }
    for (i in 0 until segmentNumber) {
        val segment: List<T>
        // Every segment except the last has exactly length items. The last one ends at size so
        // that a partial remainder is kept.
        if (i < segmentNumber - 1) {
            segment = this.subList(i * length, (i + 1) * length)
        } else {
            segment = this.subList(i * length, this.size)
        }
        segmentList.add(segment)
    }
    return segmentList
}


val Context.displayHeight
    get() = resources.displayMetrics.heightPixels
val Context.displayWidth
    get() = resources.displayMetrics.widthPixels

val Context.versionName: String
    get() {
        return ""
    }

// 将file目录下的所有文件全部删除
fun File.deleteAll() {
    if (this.exists() && this.isDirectory) {
        val files = listFiles() ?: return
        for (file in files) {
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                file.deleteAll() // 递归删除子目录中的文件
            }
        }
    }
}

/**
 * Parsing uses the device's default locale and time zone. Text that does not match the format
 * makes parse throw.
 */
fun String.toDateMills(format: String = "yyyy-MM-dd HH:mm:ss"): Long {
    return SimpleDateFormat(format, Locale.getDefault()).parse(this).time
}

fun toDateString(millis: Long, format: String = "HH:mm:ss dd/MM/yyyy"): String {
    val sdf = SimpleDateFormat(format, Locale.getDefault())
    return sdf.format(Date(millis))
}

// 获取文件的md5值
fun File.md5(): String {
    // Returns an empty string for anything that is not an existing regular file, and also when
    // reading or hashing fails.
    if (!this.isFile || !this.exists()) return ""
    var digestInputStream: FileInputStream? = null
    val buffer = ByteArray(8192)
    var len: Int
    try {
        val digest = MessageDigest.getInstance("MD5")
        digestInputStream = FileInputStream(this)
        // Reads in 8 KB blocks so that large files never have to be held in memory at once.
        while (digestInputStream.read(buffer).also { len = it } != -1) {
            digest.update(buffer, 0, len)
        }
        val md5 = digest.digest()
        var md5String = ""
        for (b: Byte in md5) {
            val tmp = Integer.toHexString(0xFF and b.toInt())
            // toHexString drops leading zeros, so a byte of 0x0A becomes "a" and is padded to
            // "0a", keeping the result at 32 hex characters.
            md5String += if (tmp.length == 1) {
                "0$tmp"
            } else {
                tmp
            }
        }
        return md5String
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        try {
            // The stream is closed in finally, so it is released on success and after an exception
            // alike.
            digestInputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return ""
}

fun String.isEmail(): Boolean {
    val regular = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$"
    return Regex(regular).matches(this)
}

/**
 * This throttles per view: the view stops being clickable for delay milliseconds after a tap. It
 * does not use the shared window that click uses.
 */
fun View.onThrottledClick(delay: Long = 500, onClick: View.() -> Unit) {
    setOnClickListener {
        onClick()
        isClickable = false
        postDelayed({ isClickable = true }, delay)
    }
}

/**
 * The wrapper detaches itself right after forwarding the first value it receives, so the caller's
 * observer sees at most one emission.
 */
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    this.observe(lifecycleOwner, object : Observer<T> {
        override fun onChanged(value: T) {
            observer.onChanged(value)
            this@observeOnce.removeObserver(this)
        }
    })
}

fun ImageView.loadFromUrl(imageUrl: String) {
    // Clearing any earlier request on this view keeps a slower, stale load from landing on top of
    // the new image.
    Glide.with(this.context)
        .clear(this)
    // The image is cached on disk but not in memory, and is decoded as RGB_565, which uses 2 bytes
    // per pixel instead of the 4 that ARGB_8888 uses.
    val options = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .skipMemoryCache(true)
        .centerCrop()
        .format(DecodeFormat.PREFER_RGB_565)
        .dontAnimate()

    Glide.with(this.context)
        .asDrawable()
        .load(imageUrl)
        .transition(DrawableTransitionOptions().crossFade())
        .apply(options)
        .into(this)
}

// getDrawable
fun Context.drawable(resId: Int): Drawable? {
    return ContextCompat.getDrawable(this, resId)
}

@get:Suppress("DEPRECATION")
var View.startMargin: Int
    get() {
        // The cast throws if the view has no layout params or its params are not margin-capable.
        // This applies to all four margin properties.
        val params = layoutParams as ViewGroup.MarginLayoutParams
        return params.marginStart
    }
    set(value) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = value
        // Reassigning layoutParams makes the view request a new layout so that the changed margin
        // takes effect.
        layoutParams = params
    }

@get:Suppress("DEPRECATION")
var View.endMargin: Int
    get() {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        return params.marginEnd
    }
    set(value) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.marginEnd = value
        layoutParams = params
    }

@get:Suppress("DEPRECATION")
var View.bottomMargin: Int
    get() {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        return params.bottomMargin
    }
    set(value) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = value
        layoutParams = params
    }

var View.topMargin: Int
    get() {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        return params.topMargin
    }
    set(value) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = value
        layoutParams = params
    }

/**
 * Each of these builders returns the same RecyclerView, so calls can be chained after setting the
 * layout manager.
 */
fun RecyclerView.linear(orientation: Int = RecyclerView.VERTICAL, reverseLayout: Boolean = false) =
    also {
        layoutManager = LinearLayoutManager(context, orientation, reverseLayout)
    }

fun RecyclerView.grid(
    spanCount: Int,
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false
) =
    also {
        layoutManager = GridLayoutManager(context, spanCount, orientation, reverseLayout)
    }

fun RecyclerView.staggered(spanCount: Int, orientation: Int = RecyclerView.VERTICAL) =
    also {
        layoutManager = StaggeredGridLayoutManager(spanCount, orientation)
    }

fun Context.colorCompat(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

/**
 * Conversion uses the system display metrics, not the app's resources. The Int version truncates,
 * so 3 dp at density 1.5 gives 4.5, which becomes 4.
 */
fun getDp(dp: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}

fun getSp(sp: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        sp.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}

fun getDp(dp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        Resources.getSystem().displayMetrics
    )
}

fun getSp(sp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        sp,
        Resources.getSystem().displayMetrics
    )
}

/**
 * [a, b, c] becomes [c, a, b]. An empty list makes removeAt throw.
 */
fun <T> ArrayList<T>.moveLastItemToFront() {
    val lastItem = removeAt(size - 1)
    this.add(0, lastItem)
}

fun AppCompatImageView.setBgColor(@ColorRes colorResId: Int) {
    // The drawable must already be set. Calling mutate first keeps the tint from spreading to
    // other users of the same drawable resource.
    var drawable: Drawable = drawable.mutate()
    drawable = DrawableCompat.wrap(drawable)
    DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorResId))
    setImageDrawable(drawable)
}

/**
 * Each call adds another watcher rather than replacing the previous one. The body receives the
 * full current text on every change.
 */
fun EditText.setTextChangeListener(body: (String) -> Unit) =
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) = Unit

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) =
            Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            body(s.toString())
        }
    })

fun ViewPager2.onPageSelected(action: (Int) -> Unit) {
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            action(position)
        }
    })
}

/**
 * Only the first occurrence is coloured. If the substring is missing, indexOf returns -1, setSpan
 * throws, and the exception is logged while the text stays unchanged.
 */
fun TextView.setColorOfSubstring(substring: String, @ColorRes colorResId: Int) {
    try {
        val spannableString = SpannableString(text)
        val startIndex = text.indexOf(substring)
        val color = ContextCompat.getColor(context, colorResId)
        spannableString.setSpan(
            ForegroundColorSpan(color),
            startIndex,
            startIndex + substring.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        text = spannableString
    } catch (e: Exception) {
        Log.d("ViewExtensions", "exception in setColorOfSubstring, text=$text, substring=$substring", e)
    }
}

/**
 * Values from 0 to 9 are zero-padded, so 5 becomes "05". Values of 10 and above are printed as
 * they are.
 */
fun twoDigitTime(time: Int): String {
    return if (time < 10) {
        "0$time"
    } else {
        "$time"
    }
}

fun Context.mainExecutor(): Executor {
    // API 28 and above provide a platform main-thread executor. Older versions construct
    // MainExecutor instead.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        this.mainExecutor
    } else {
        MainExecutor()
    }
}

/**
 * Builds a plain-text send intent aimed at exactly the activity described by info. A null list
 * means nothing is collected.
 */
private fun addShareIntent(list: ArrayList<Intent>?, info: ActivityInfo, message: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, message)
    intent.setPackage(info.packageName)
    intent.setClassName(info.packageName, info.name)
    list?.add(intent)
}
