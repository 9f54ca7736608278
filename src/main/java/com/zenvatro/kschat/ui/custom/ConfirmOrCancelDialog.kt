/*
 * Two-button version of the confirm dialog. It has the same window sizing, rounded white container
 * and pressed-color buttons, plus a cancel button that runs cancel before dismissing. All setup
 * happens in the constructor and ends with the dsl block, so setContent and setOnClick can be
 * called from it. Unlike the single-button dialog it never calls setCancelable(false), so the back
 * key can close it without running either callback.
 */
package com.zenvatro.kschat.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenvatro.kschat.R
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.allHeight
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.dip

class ConfirmOrCancelDialog(var ctx: Context,private var onClick:(()->Unit)?=null,val cancel:(()->Unit)?=null,val dsl:(ConfirmOrCancelDialog.()->Unit)?=null): Dialog(ctx, android.R.style.Theme_Dialog) {

    val rootView:View by lazy {
        LayoutInflater.from(ctx).inflate(R.layout.dialog_confirm_cancel_simple,null)
    }

    var contentView:TextView
    var okBtn:TextView? = null
    var cancelBtn:TextView? = null

    init {
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        setContentView(rootView)
        val dialogWindow = window
        val width = context.allWidth(0.8f)
        val height = context.allHeight(0.25f)
        dialogWindow!!.setLayout(width, height)
        dialogWindow.setGravity(Gravity.CENTER)
        dialogWindow.setBackgroundDrawable(BitmapDrawable())
        setCanceledOnTouchOutside(false)

        contentView=rootView.findViewById(R.id.dcs_contentView)
        okBtn=rootView.findViewById(R.id.dcs_okBtn)
        cancelBtn=rootView.findViewById(R.id.dcs_cancelBtn)

        val container=rootView.findViewById<RelativeLayout>(R.id.dcs_container)
        container.background= CommonUtil.createGradientDrawable(Color.WHITE,context.dip(10))

        okBtn!!.setOnClickListener {
            onClick?.invoke()
            dismiss()
        }

        // cancel is a val, so unlike onClick it cannot be swapped after construction.
        cancelBtn!!.setOnClickListener {
            cancel?.invoke()
            dismiss()
        }

        // The two buttons share colors and differ only in which corner argument carries the
        // radius.
        cancelBtn!!.background= createColorPressDrawable(context,Color.WHITE,Color.parseColor("#f5f5f5"),0f,0f,0f,context.dip(10).toFloat())
        okBtn!!.background= createColorPressDrawable(context,Color.WHITE,Color.parseColor("#f5f5f5"),0f,context.dip(10).toFloat(),0f,0f)

        dsl?.invoke(this)
    }

    /**
     * Replaces the callback that the OK listener reads at click time; passing null makes OK only
     * dismiss.
     */
    fun setOnClick(onClick: (() -> Unit)?) { this.onClick = onClick }

    fun setContent(string:String){
        contentView.text=string
    }
}
