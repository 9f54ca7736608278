/*
 * Rebuilds each stored failed message for one receiver into a MessageDto, taking the sender fields
 * from the current user and the rest from the row. It sends the DTO only when the row is still
 * unsent, then saves the row back as read. The work runs on a new IO-dispatched scope, not a
 * lifecycle-bound one.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.dto.MessageDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Resends the current user's failed messages and marks every failed message as read.
internal fun ChatViewModel.reSendUnSuccessChatMsgWork(receiveUid: String) = CoroutineScope(Dispatchers.IO).launch {
    // If the database or its DAO is null, the whole pass is skipped.
    MyApp.chatDB?.chatDao()?.getAllFailMessage(receiveUid)?.forEach {
        // Rows from other senders are not resent, but they are still marked read below.
        if (it.sendUserId == MyApp.userInfo?.uid) {
            val tcpDto = MessageDto().apply {
                sendname = MyApp.userInfo?.loginName
                sendnc = MyApp.userInfo?.name
                this.receiveUid = it.receivename
                guid = it.id
                msg = it.message
                rectime = it.receiveTime
                sendPic = MyApp.userInfo?.pic
                sendUid = MyApp.userInfo?.uid
                receiveName = it.sessionName
                receivePic = it.photoUrl
                msgType = it.messageType
                quote = it.quote
                atguid = it.atguid
                // the media fields, so a resent image, voice, video, file or place keeps its content
                ftpname = it.ftpName
                thumName = it.thumName
                imageScale = it.imageScale
                filesize = it.fileSize
                lonlat = it.lonlat
                locdes = it.locdes
            }
            // Rows already flagged as successful are skipped. A non-empty groupId makes the send a
            // group message.
            if (!it.isSuccess) {
                MyApp.chatServer?.sendMsg(tcpDto, !it.groupId.isNullOrEmpty())
            }
        }
        it.isRead = true
        MyApp.chatDB?.chatDao()?.updateMessage(it)
    }
}
