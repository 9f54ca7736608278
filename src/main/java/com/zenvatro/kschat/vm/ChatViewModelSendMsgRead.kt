/*
 * Sends a read receipt on a new IO coroutine. Group chats call sendReadGroupMsg with the group uid
 * added, and private chats call sendReadPersonMsg. Each receipt carries a fresh guid from
 * randomUUid.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.randomUUid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun ChatViewModel.sendMsgReadWork(isGroup: Boolean, receiveUid: String?, groupUid: String?) = CoroutineScope(Dispatchers.IO).launch {
    if (isGroup) {
        MyApp.chatServer?.sendReadGroupMsg(mapOf("guid" to (randomUUid()), "receiveUid" to receiveUid, "sendUid" to MyApp.userInfo?.uid, "groupUid" to groupUid))
    } else {
        MyApp.chatServer?.sendReadPersonMsg(mapOf("guid" to (randomUUid()), "receiveUid" to receiveUid, "sendUid" to MyApp.userInfo?.uid))
    }
}
