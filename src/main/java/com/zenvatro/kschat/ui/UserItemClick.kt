package com.zenvatro.kschat.ui

import android.widget.LinearLayout

/**
 * Click handler for a user row. The layout argument is unused, and a null action means no effect.
 */
class UserItemClick(
    private val onClickAction: (() -> Unit)?
) : (LinearLayout)->Unit {
    override fun invoke(layout: LinearLayout) {
        onClickAction?.invoke()
    }
}
