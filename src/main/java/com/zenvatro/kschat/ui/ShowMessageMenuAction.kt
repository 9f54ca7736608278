/*
 * On long press, builds the popup menu for the message and its item type. It then shows the menu
 * centred horizontally, with its top at the pressed view's top edge.
 */
package com.zenvatro.kschat.ui

import android.view.Gravity
import android.view.View
import com.zenvatro.kschat.socket.orm.entity.ChatMessage

/**
 * 长按消息触发的事件监听
 */
class ShowMessageMenuAction(private val activity: ChatActivity) : (ChatMessage, View, Int) -> Unit {

    override fun invoke(msg: ChatMessage, view: View, itemType: Int) {
        activity.chatMoreMenuPop.initTextMsgMenuData(msg, itemType)
        // getLocationOnScreen fills x and y, and only y is used as the popup's vertical offset.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        activity.chatMoreMenuPop.showAtLocation(view, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, location[1])
    }
}
