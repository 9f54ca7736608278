/*
 * Builds a centered confirmation dialog with a single button from an inflated layout. The window
 * is sized through allWidth and allHeight, and the container and button are styled in code. The
 * constructor does all the setup, then runs the optional dsl block on the finished dialog, so that
 * block can call setContent or replace onClick. The OK button runs onClick and then dismisses the
 * dialog.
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

class ConfirmDialog(var ctx: Context,var onClick:(()->Unit)?=null,val dsl:(ConfirmDialog.()->Unit)?=null): Dialog(ctx, android.R.style.Theme_Dialog) {

    /**
     * Inflated on first access, which happens at the top of init before the content view is set.
     */
    val rootView:View by lazy {
        LayoutInflater.from(ctx).inflate(R.layout.dialog_confirm_simple,null)
    }

    /**
     * Assigned in init before dsl runs, so setContent can be called from the dsl block.
     */
    var contentView: TextView
    var okBtn: TextView? = null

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
        //设置点击空白处不销毁dailog
        this.setCancelable(false)

        contentView=rootView.findViewById(R.id.dcs_contentView)
        okBtn=rootView.findViewById(R.id.dcs_okBtn)


        val container=rootView.findViewById<RelativeLayout>(R.id.dcs_container)
        container.background= CommonUtil.createGradientDrawable(Color.WHITE,context.dip(10))

        // onClick is read when the button is pressed, so a value assigned after construction is
        // the one that runs.
        okBtn!!.setOnClickListener {
            onClick?.invoke()
            dismiss()
        }
        okBtn!!.background= createColorPressDrawable(context,Color.WHITE,Color.parseColor("#f5f5f5"),0f,context.dip(10).toFloat(),0f,0f)
        dsl?.invoke(this)
    }

    fun setContent(string:String){
        contentView.text=string
    }

}
