/*
 * Hands a prebuilt MessageDto to the chat server on a new IO coroutine and does nothing if
 * chatServer is null.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.dto.MessageDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun ChatViewModel.sendSocketMsgWork(tcpDto: MessageDto, isGroupMsg: Boolean) = CoroutineScope(Dispatchers.IO).launch {
    MyApp.chatServer?.sendMsg(tcpDto, isGroupMsg)
}
