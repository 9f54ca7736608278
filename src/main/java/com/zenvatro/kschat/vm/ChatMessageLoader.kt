/*
 * Loads a page of up to 20 stored messages for one chat, from before or after queryTime, and
 * updates each row as it goes. The current user's own unsent messages are resent, and every unread
 * message is marked read. Database work runs in the caller's context. Results go to the view model
 * on the main dispatcher, and loadingChatMessage is cleared at the end even when the page is
 * empty.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.JLogI
import com.zenvatro.kschat.LoadChatMessageData
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.dto.MessageDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatMessageLoader(
    private val viewModel: ChatViewModel,
    private val isGroup: Boolean,
    private val isTop: Boolean,
    private val friendId: String?,
    private val queryTime: String,
    private val currentGuid: String
) {
    suspend fun CoroutineScope.run() {

        // isGroup picks the group or personal query and isTop picks before or after. A missing
        // database gives null pojos, so nothing below runs but the loading flag is still reset.
        val pojos =
            if (isGroup) if (isTop) MyApp.chatDB?.chatDao()
                ?.getGroupMessagesBefore(MyApp.userInfo?.uid ?: "", friendId ?: "", queryTime, 20)
            else MyApp.chatDB?.chatDao()
                ?.getGroupMessagesAfter(MyApp.userInfo?.uid ?: "", friendId ?: "", queryTime, 20)
            else if (isTop) MyApp.chatDB?.chatDao()?.getPersonalMessagesBefore(
                MyApp.userInfo?.uid ?: "", friendId ?: "",
                queryTime, 20
            ) //获取之前数据
            else MyApp.chatDB?.chatDao()
                ?.getPersonalMessagesAfter(MyApp.userInfo?.uid ?: "", friendId ?: "", queryTime, 20) // 获取之后数据

        pojos?.forEach {

            if (it.sendUserId == MyApp.userInfo?.uid) { // 我发送的消息，未发送成功的需要重发
                // The DTO is rebuilt from the stored row for each of the user's own messages. It
                // is sent only when isSuccess is false.
                val messageDto = MessageDto()
                messageDto.sendname = MyApp.userInfo?.loginName
                messageDto.sendnc = MyApp.userInfo?.name
                messageDto.receiveUid = it.receivename
                messageDto.guid = it.id
                messageDto.msg = it.message
                messageDto.rectime = it.receiveTime
                messageDto.sendPic = MyApp.userInfo?.pic
                messageDto.sendUid = MyApp.userInfo?.uid
                messageDto.receiveName = it.sessionName
                messageDto.receivePic = it.photoUrl
                messageDto.msgType = it.messageType // 消息类型
                messageDto.quote = it.quote
                messageDto.atguid = it.atguid
                // the media fields, so a resent image, voice, video, file or place keeps its content
                messageDto.ftpname = it.ftpName
                messageDto.thumName = it.thumName
                messageDto.imageScale = it.imageScale
                messageDto.filesize = it.fileSize
                messageDto.lonlat = it.lonlat
                messageDto.locdes = it.locdes
                messageDto.unReadUserCnt = it.unReadUserCnt

                if (!it.isSuccess) {
                    // isGroup is passed on so the chat server can tell a group resend from a
                    // personal one.
                    MyApp.chatServer?.sendMsg(messageDto, isGroup)
                }

                JLogI("unreadCnt:" + it.unReadUserCnt + "=" + it.message)

            }

            // 将消息状态改为已读
            if (!it.isRead) {
                JLogI("set read " + it.message)
                it.isRead = true
                // The flipped flag is written back one row at a time, for sent and received
                // messages alike.
                MyApp.chatDB?.chatDao()?.updateMessage(it)
            }

        }

        // 单聊向前加载时，更新最新接收的消息
        if (!isGroup && isTop) {
            // Only the first element of this query is posted, and only when the query returns
            // rows.
            val lasts =
                MyApp.chatDB?.chatDao()?.getPersonalMessageLastReceive(friendId ?: "")

            if (!lasts.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    viewModel.newestMessageReceive.value = lasts[0]
                }
            }
        }


        withContext(Dispatchers.Main) {
            // An empty page posts nothing, so observers keep their previous list.
            if (!pojos.isNullOrEmpty()) {
                viewModel.chatMessages.value =
                    LoadChatMessageData(currentGuid, isTop, pojos.toMutableList())
            }

            viewModel.loadingChatMessage = false
        }

    }
}
