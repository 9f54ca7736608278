/*
 * Draws divider lines for a RecyclerView in two steps. getItemOffsets reserves dividerHeight px
 * after every child, either below it or to its right, and onDraw paints a rectangle of
 * dividerColor into exactly that gap. Both steps branch on the same orientation test, which keeps
 * them matched. The paint is built once and reused for every frame.
 */
package com.zenvatro.kschat.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider between the rows of a list. HORIZONTAL (0) draws horizontal lines of dividerHeight px
 * under every item, which is what a vertical list wants; VERTICAL (1) draws vertical lines right of
 * every item.
 */
class RecyclerViewDivider(
    context: Context?,
    private val orientation: Int,
    private val dividerHeight: Int = 1,
    dividerColor: Int = Color.parseColor("#eeeeee")
) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = dividerColor
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Only a bottom offset is set, so the last item also gets a line under it.
            outRect.set(0, 0, 0, dividerHeight)
        } else {
            outRect.set(0, 0, dividerHeight, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            val left = parent.paddingLeft
            // The line spans the list's inner width with padding excluded, not the child's own
            // width.
            val right = parent.width - parent.paddingRight
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The strip starts just below the child's bottom margin. A child ending at 200 px
                // with a 0 margin and dividerHeight 1 fills 200 to 201.
                val top = child.bottom + params.bottomMargin
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + dividerHeight).toFloat(), paint)
            }
        } else {
            val top = parent.paddingTop
            val bottom = parent.height - parent.paddingBottom
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The same scheme turned sideways: the strip begins past the right margin and runs
                // the padded height.
                val left = child.right + params.rightMargin
                c.drawRect(left.toFloat(), top.toFloat(), (left + dividerHeight).toFloat(), bottom.toFloat(), paint)
            }
        }
    }
}
