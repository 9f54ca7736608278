package com.zenvatro.kschat

import com.zenvatro.kschat.socket.orm.entity.ChatMessage

import java.io.Serializable

/**
 *
 * Description : kschat
 */
data class ImageCollectTransferEvent(
    val isCollect:Boolean,
    val chatMessage: ChatMessage
):Serializable
