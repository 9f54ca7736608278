/*
 * Button click handler that ignores the text view and runs the optional action.
 */
package com.zenvatro.kschat.ui

import android.widget.TextView

class SubmitButtonClick(
    private val onClickAction: (() -> Unit)?
) : (TextView)->Unit{
    override fun invoke(it: TextView) {
        onClickAction?.invoke()
    }
}
