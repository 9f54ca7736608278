/*
 * Builds a horizontal bar of three equal-width text buttons, one per MutilPannelMenu entry. A tap
 * passes the tapped entry to onMenuClick. pannelEnable greys out and disables every button
 * together.
 */
package com.zenvatro.kschat.ui.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvatro.kschat.R
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip

class MutilMsgControlPannel(context: Context, attributes: AttributeSet) :
    LinearLayout(context, attributes) {
    /**
     * This is read when a button is tapped, so it can be assigned after construction.
     */
    var onMenuClick: ((MutilPannelMenu) -> Unit)? = null
    var pannelEnable = true
        set(value) {
            field = value
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    // The cast holds because init adds only TextViews as children.
                    val view = getChildAt(i) as TextView

                    if (value) {
                        view.setTextColor(Color.BLACK)
                    } else {
                        // The disabled colour comes from a resource, while the enabled colour is
                        // fixed black to match the colour set in init.
                        view.setTextColor(context.getResColor(R.color.gray_split_line))
                    }

                    view.isEnabled = value
                }
            }
        }

    init {
        // The display order is set by this list, not by the enum's declaration order.
        val list = listOf(
            MutilPannelMenu.MUTIL_PANEL_MENU_TRANSFER,
            MutilPannelMenu.MUTIL_PANNEL_MENU_COLLECT,
            MutilPannelMenu.MUTIL_PANNEL_MENU_DELETE
        )

        list.forEach { menu ->
            val params = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A zero width with weight 1 gives each of the three buttons a third of the bar's
            // width.
            params.weight = 1f

            TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 16f
                setTextColor(Color.BLACK)
                text = menu.title
                layoutParams = params
                setPadding(0, this@MutilMsgControlPannel.dip(15), 0, this@MutilMsgControlPannel.dip(15))
                background = createColorPressDrawable(context,
                    context.getResColor(R.color.white_f5),
                    context.getResColor(R.color.gray_split_line)
                )
                // TextView has no addView, so this call goes to the enclosing LinearLayout and
                // adds the TextView being built.
                addView(this)

            }.clickWithTrigger {
                onMenuClick?.invoke(menu)
            }
        }
    }
}
