/*
 * Saves a message for resending on an IO-dispatcher coroutine in its own scope and returns the
 * Job. For a group message, groupId is copied from receivename before the save.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stores the message without sending it. For groups, receivename becomes its groupId.
 */
internal fun ChatViewModel.sendTextMsgAgainWork(isGroupMsg: Boolean, msg: ChatMessage) = CoroutineScope(Dispatchers.IO).launch {
    if (isGroupMsg) {
        msg.groupId = msg.receivename
    }
    MyApp.addChatMessage(msg)
}
