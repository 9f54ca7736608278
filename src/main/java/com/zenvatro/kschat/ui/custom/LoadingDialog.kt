/*
 * Wraps the loading layout in a dialog with a rounded white background set in code.
 */
package com.zenvatro.kschat.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.zenvatro.kschat.R
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.dip

class LoadingDialog(context:Context): Dialog(context,R.style.CustomerDialog) {

    init {
        val layout=View.inflate(context,R.layout.dialog_loading,null)
        layout.background=CommonUtil.createGradientDrawable(Color.WHITE,context.dip(15))
        setContentView(layout)
    }

    /**
     * Finds the text view on each call, which works because init has already set the content view;
     * it then sets the text and shows the dialog.
     */
    fun showContent(string:String){
        val tv=findViewById<TextView>(R.id.dl_contentView)
        tv.text=string
        show()
    }
}
