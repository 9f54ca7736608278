/*
 * Forwards the message sender's nickname and user id to the activity so that it inserts an @
 * mention.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.socket.orm.entity.ChatMessage

/**
 * 添加@关键字的监听
 */
class AtSpanAdder(private val activity: ChatActivity) : (ChatMessage) -> Unit {

    override fun invoke(msg: ChatMessage) {
        // Null sender fields are passed on as empty strings.
        val nickName = msg.sendnc ?: ""
        val userId = msg.sendUserId ?: ""
        activity.addAtSpan(nickName, userId)
    }
}
