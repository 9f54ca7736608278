/*
 * Shows each message the image picker passes to tip as a short Toast on the context the picker
 * supplies.
 */
package com.zenvatro.kschat.depends

import android.content.Context
import android.widget.Toast
import com.ypx.imagepicker.presenter.IPickerPresenter

/**
 * 图片选择器的 presenter：选择器的提示以 Toast 显示。
 */
class WeChatPresenter : IPickerPresenter {

    override fun tip(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
