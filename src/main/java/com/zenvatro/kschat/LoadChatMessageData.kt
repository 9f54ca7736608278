package com.zenvatro.kschat

import com.zenvatro.kschat.socket.orm.entity.ChatMessage

import java.io.Serializable

/**
 * Description : kschat
 */
data class LoadChatMessageData(
    val maskMsgGuid: String,
    val isTop: Boolean,
    val chatMsgData: List<ChatMessage>
) : Serializable
