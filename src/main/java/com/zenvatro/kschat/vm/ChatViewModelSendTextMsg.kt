/*
 * Sends a prebuilt message through the chat server on an IO coroutine, then stores the matching
 * ChatMessage. For group sends it sets groupId to the receiver id first.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.dto.MessageDto
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun ChatViewModel.sendTextMsgWork(tcpDto: MessageDto, isGroupMsg: Boolean, msg: ChatMessage) = CoroutineScope(Dispatchers.IO).launch {
    MyApp.chatServer?.sendMsg(tcpDto, isGroupMsg)
    if (isGroupMsg) {
        msg.groupId = tcpDto.receiveUid
    }
    MyApp.addChatMessage(msg)
}
