/*
 * Sends a newly composed message to a friend or a group and records it locally, all on a new
 * IO-dispatched coroutine. A MessageDto is built from the current user's info with a new UUID and
 * a timestamp. A ChatMessage with the same id mirrors it. The DTO then goes to the chat server,
 * the message is stored through MyApp.addChatMessage, and it is posted on EventBus.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.dto.MessageDto
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.util.CommonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.UUID

internal fun ChatViewModel.sendNotifyGroupMsgWork(friendId: String, msg: String, friendName: String, friendPic: String, messageType: Int, isGroupMsg: Boolean) = CoroutineScope(Dispatchers.IO).launch {
    val tcpDto = MessageDto().apply {
        sendname = MyApp.userInfo?.loginName
        sendnc = MyApp.userInfo?.name
        receiveUid = friendId
        guid = UUID.randomUUID().toString()
        this.msg = msg
        // The timestamp has no separators: four year digits followed by month, day, hour, minute
        // and second, 14 digits in all.
        rectime = CommonUtil.getCurrentTimeFomat("yyyyMMddHHmmss")
        sendPic = MyApp.userInfo?.pic
        sendUid = MyApp.userInfo?.uid
        receiveName = friendName
        receivePic = friendPic
        this.msgType = messageType
    }

    // This local msg shadows the parameter. Its message field still holds the parameter's text,
    // copied through tcpDto.msg.
    val msg = ChatMessage().apply {
        id = tcpDto.guid
        chaterId = friendId
        message = tcpDto.msg
        photoUrl = tcpDto.sendPic
        sendUserId = MyApp.userInfo?.uid
        sendnc = MyApp.userInfo?.name
        receivename = friendId
        receiveTime = tcpDto.rectime
        isRead = true
        this.messageType = tcpDto.msgType
        headPic = friendPic
        groupPhotoUrl = friendPic
        userId = MyApp.userInfo?.uid
        sessionName = friendName
        // For group sends, groupId takes the receiver id. Private messages leave it unset.
        if (isGroupMsg) {
            groupId = tcpDto.receiveUid
        }
    }
    MyApp.chatServer?.sendMsg(tcpDto, isGroupMsg)
    MyApp.addChatMessage(msg)
    EventBus.getDefault().post(msg)
}
