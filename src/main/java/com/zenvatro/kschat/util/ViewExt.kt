/*
 * Kotlin extension helpers for screen sizes and clicks: dp-to-px conversion shared by Context and
 * View, fractions of the screen size, and a throttled click listener.
 */
package com.zenvatro.kschat.util

import android.content.Context
import android.view.View

/**
 * dp to px, rounded to the nearest pixel: 10dp at density 3 gives 30px.
 */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

/**
 * This uses the view's own context, so it gives the same result as Context.dip, e.g. 3dp at
 * density 1.5 gives 4.5 + 0.5 = 5px.
 */
fun View.dip(value: Int): Int = context.dip(value)

/**
 * The screen width in px times ratio, e.g. allWidth(0.8f) on a 1080px wide screen gives 864.
 */
fun Context.allWidth(ratio: Float): Int = (resources.displayMetrics.widthPixels * ratio).toInt()

/**
 * The screen height in px times ratio.
 */
fun Context.allHeight(ratio: Float): Int = (resources.displayMetrics.heightPixels * ratio).toInt()

/**
 * A click listener that ignores further clicks for [time] ms after the one it accepted. The block
 * receives the view with its own type, so `okBtn.clickWithTrigger { btn -> btn.text = … }` works.
 * Each call installs a new listener with its own clock.
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    // The variable is captured by the listener lambda, so each view keeps its own time. Starting
    // at 0 lets the first click through.
    var lastClickTime = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        // This uses wall-clock time: a click 599 ms after the accepted one is dropped, and one at
        // 600 ms runs.
        if (now - lastClickTime >= time) {
            lastClickTime = now
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}

