/*
 * Spreads space px of gap across the columns of a grid so that each cell's left and right offsets
 * add up alike, and puts space above every row except the first.
 */
package com.zenvatro.kschat.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of space px between the cells of a grid with spanCount columns: between columns and
 * between rows, none at the outer edges.
 */
class SpaceItemDecoration(private val spanCount: Int, private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position keeps zero offsets.
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        // Each cell gives up the same total width, so all columns stay equally wide.
        outRect.left = column * space / spanCount
        // Example with spanCount 4 and space 8: column 0 gets 0 and 6, column 1 gets 2 and 4,
        // column 2 gets 4 and 2, and column 3 gets 6 and 0. Facing sides of neighbours always sum
        // to 8.
        outRect.right = space - (column + 1) * space / spanCount
        // Positions below spanCount form the first row, which gets no top gap.
        if (position >= spanCount) {
            outRect.top = space
        }
    }
}
