/*
 * Shows a wrap-content popup of tappable text rows built from a list of strings. The constructor
 * inflates the layout and keeps its row container. setItemList fills that container, and a tapped
 * row reports its position and closes the popup.
 */
package com.zenvatro.kschat.ui.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zenvatro.kschat.R
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip

class LongTouchFloatMenuPop(val context: Context) : PopupWindow(context) {
    lateinit var container: LinearLayout

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_longtouch_menu, null)
        setContentView(contentView)
        // With the focusable and outside-touchable flags, a non-null background lets a touch
        // outside the popup or the back key dismiss it.
        setBackgroundDrawable(ColorDrawable())
        isFocusable = true
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        container = contentView.findViewById<LinearLayout>(R.id.plm_container)
    }

    /**
     * 长按消息弹出的浮层item menu
     */
    fun setItemList(list: List<String>, onClick: ((Int) -> Unit)? = null) {
        // Clearing first means each call replaces the rows instead of appending to them.
        container.removeAllViews()
        list.forEachIndexed { index, s ->
            val itemView = TextView(context).apply {
                text = s
                setTextColor(Color.BLACK)
                textSize = 16f
                setPadding(dip(15), dip(15), dip(15), dip(15))
                minWidth = dip(120)
                background = createColorPressDrawable(context, Color.WHITE, Color.parseColor("#eeeeee"))
            }
            itemView.clickWithTrigger {
                // The index is the row's position in the list, so tapping the second of three
                // strings passes 1. With no callback, the tap only dismisses.
                onClick?.invoke(index)
                this.dismiss()
            }

            container.addView(itemView)
        }
    }

    fun getContentHeight(): Int {
        // This is 0 until the popup's content has been laid out, so it is meaningful only after
        // the popup has been shown.
        return contentView.height
    }
}
