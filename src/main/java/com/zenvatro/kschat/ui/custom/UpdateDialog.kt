/*
 * Shows a centered update prompt at four fifths of screen width that back presses and outside taps
 * cannot close. The constructor lambda runs last with the dialog as receiver, so it can call
 * initVersionData to set the version text and the confirm handler.
 */
package com.zenvatro.kschat.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.zenvatro.kschat.R

/**
 * @Description: 升级版本自定义弹窗
 */
class UpdateDialog(context: Context, val dsl: UpdateDialog.() -> Unit) :
    Dialog(context, android.R.style.Theme_Dialog) {


    var versionView: TextView
    var okBtn: TextView

    var updateLayout:LinearLayout

    init {
        window!!.apply {
            //设置显示的位置
            setGravity(Gravity.CENTER)
            //设置动画
            setWindowAnimations(R.style.bottom_menu_animation)
            //设置界面
            setContentView(R.layout.dialog_updateversion)
            // The views are looked up only after setContentView, because before it the window has
            // no layout to search.
            versionView = findViewById(R.id.du_updataversioncode)
            okBtn = findViewById(R.id.du_okBtn)
            updateLayout = findViewById(R.id.du_sure)

            //设置大小
            val dm: DisplayMetrics = context.resources.displayMetrics
            val lp = window!!.attributes
            window?.setBackgroundDrawable(ColorDrawable())
            lp.apply {
                // Integer math, so a screen 1080 px wide gives a dialog 864 px wide.
                width = dm.widthPixels * 4 / 5 // 宽度
            }
            window!!.attributes = lp
        }
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        dsl()
    }

    fun initVersionData(version: String?,listener:View.OnClickListener?) {
        versionView.text = version
        // Clicks anywhere on the confirm layout reach the listener.
        updateLayout.setOnClickListener(listener)

    }
}
