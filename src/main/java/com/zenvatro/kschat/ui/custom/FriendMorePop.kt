/*
 * Shows a popup menu with three rows: scan, create group and add friend. Each row reports its
 * position to onItemClick as 0, 1 or 2 and then closes the popup. The content is inflated and
 * wired entirely in init. Backgrounds are built in code: a rounded white container with a thin
 * border, and a pair of drawables for each row passed to createPressDrawable.
 */
package com.zenvatro.kschat.ui.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.zenvatro.kschat.R
import com.zenvatro.kschat.createPressDrawable
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip

class FriendMorePop(context: Context, onItemClick:((Int)->Unit)?=null): PopupWindow(context) {

    var container:LinearLayout //容器

    var scanLayout:LinearLayout //扫描
    var createGroupView:LinearLayout //发起群聊
    var addFriendView:LinearLayout//添加好友

    init {
        // Making the popup focusable and outside-touchable, together with a background drawable,
        // lets a touch outside the popup dismiss it.
        this.isOutsideTouchable=true
        this.isFocusable=true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width=context.allWidth(0.4f)
        height=ViewGroup.LayoutParams.WRAP_CONTENT
        contentView=LayoutInflater.from(context).inflate(R.layout.pop_friend_more,null)

        container=contentView.findViewById(R.id.pfm_container)
        val radius=context.dip(10).toFloat()

        animationStyle=R.style.popupwindow_anim_alpha_style

        this.container.background= CommonUtil.createGradientDrawable(Color.WHITE,radius,1,Color.parseColor("#eeeeee"))

        scanLayout =contentView.findViewById(R.id.pfm_scanView)
        createGroupView=contentView.findViewById(R.id.pfm_createGroupView)
        addFriendView=contentView.findViewById(R.id.pfm_addFriendView)

        // The two outer rows pass the radius to opposite pairs of corner arguments, while the
        // middle row uses plain square color drawables.
        this.scanLayout.background= createPressDrawable(context,
            CommonUtil.createGradientDrawable(Color.parseColor("#dddddd"),radius,0f,radius,0f),
            CommonUtil.createGradientDrawable(Color.TRANSPARENT,radius,0f,radius,0f))


        this.createGroupView.background= createPressDrawable(context,
            ColorDrawable(Color.parseColor("#dddddd")),
            ColorDrawable(Color.TRANSPARENT))
        this.addFriendView.background= createPressDrawable(context,CommonUtil.createGradientDrawable(Color.parseColor("#dddddd"),0f,radius,0f,radius),CommonUtil.createGradientDrawable(Color.TRANSPARENT,0f,radius,0f,radius))

        // The callback receives only the row index; if onItemClick is null, the row still
        // dismisses the popup.
        this.scanLayout.clickWithTrigger {
            onItemClick?.invoke(0)
            dismiss()
        }
        this.createGroupView.clickWithTrigger {
            onItemClick?.invoke(1)
            dismiss()
        }
        this.addFriendView.clickWithTrigger {
            onItemClick?.invoke(2)
            dismiss()
        }
    }

}
