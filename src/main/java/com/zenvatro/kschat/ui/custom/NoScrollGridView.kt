/*
 * GridView meant to sit inside a scrolling parent. It always measures itself at the full height of
 * its content, so the parent does the scrolling.
 */
package com.zenvatro.kschat.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * GridView that takes the full height of its rows instead of scrolling inside itself.
 */
class NoScrollGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridView(context, attrs) {

    /**
     * MeasureSpec stores its mode in the top two bits, so the size is shifted right by 2 to fit in
     * the remaining bits. The width spec is passed through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The largest AT_MOST height makes the grid measure every row.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
