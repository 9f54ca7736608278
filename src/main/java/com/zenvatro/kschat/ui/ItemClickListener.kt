/*
 * Click listener that ignores the view and runs the optional action, if any.
 */
package com.zenvatro.kschat.ui

import android.view.View

class ItemClickListener(
    private val onClickAction: (() -> Unit)?
) : View.OnClickListener {
    override fun onClick(view: View) {
        onClickAction?.invoke()
    }
}
