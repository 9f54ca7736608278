/*
 * Item click handler that ignores the layout and runs the optional action.
 */
package com.zenvatro.kschat.ui

import android.widget.LinearLayout

class RecordTypeItemClick(
    private val onClickAction: (() -> Unit)?
) : (LinearLayout)->Unit {
    override fun invoke(it: LinearLayout) {
        onClickAction?.invoke()
    }
}
