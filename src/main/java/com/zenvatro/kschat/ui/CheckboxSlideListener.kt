/*
 * Forwards a slide switch's open and close events to one optional callback, passing true or false.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.ui.custom.SlideSwitch

class CheckboxSlideListener(
    private val onCheckedChange: ((Boolean) -> Unit)?
) : SlideSwitch.SlideListener {
    override fun open() {
        onCheckedChange?.invoke(true)
    }

    override fun close() {
        onCheckedChange?.invoke(false)
    }

}
