/*
 * Enables the multi-message control panel while at least one message is selected and disables it
 * when the selection is empty.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.R
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.ui.custom.MutilMsgControlPannel

/**
 * 多消息选择面板
 */
class PanelEnabler(private val activity: ChatActivity) : (List<ChatMessage>) -> Unit {

    override fun invoke(list: List<ChatMessage>) {
        if (list.isNotEmpty()) {
            // The panel is looked up by id on every call, so R.id.ac_mutilPanel must be in the
            // activity's current layout.
            activity.findViewById<MutilMsgControlPannel>(R.id.ac_mutilPanel).pannelEnable = true
        } else {
            activity.findViewById<MutilMsgControlPannel>(R.id.ac_mutilPanel).pannelEnable = false
        }
    }
}
