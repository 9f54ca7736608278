/*
 * ScrollView with a single settable listener whose onBottom is called when a scroll reaches the
 * end of the first child.
 */
package com.zenvatro.kschat.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * ScrollView that reports when its content has been scrolled to the bottom.
 */
class PageScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    interface OnRefreshListener {
        fun onBottom()
    }

    private var onRefreshListener: OnRefreshListener? = null

    fun setOnRefreshListener(listener: OnRefreshListener) {
        onRefreshListener = listener
    }

    /**
     * Fires onBottom on every scroll step that ends at the bottom edge, so it may be called more
     * than once.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val child = getChildAt(0) ?: return
        // t is the scroll offset, so t plus the view height is where the visible area ends. For
        // example, a 2000 px child in an 800 px view with no padding triggers once t reaches 1200.
        if (t + height >= child.measuredHeight + paddingTop + paddingBottom) {
            onRefreshListener?.onBottom()
        }
    }
}
