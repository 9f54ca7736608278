/*
 * Stores a chat message through MyApp, first copying receivename into groupId for group messages.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.orm.entity.ChatMessage

suspend fun addChatMessageWork(isGroup:Boolean,chatMessage: ChatMessage){
    if (isGroup) {
        chatMessage.groupId = chatMessage.receivename
    }
    MyApp.addChatMessage(chatMessage)
}
