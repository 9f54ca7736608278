/*
 * Handles the choice made in the forward dialog for the messages checked on the chat screen.
 * Position 0 sends each checked message to each selected user as its own chat body built by
 * CoreChatManager. Any other position first turns every message into a CollectChatMessage, wraps
 * the list with the sender and source details in a CollectItemData, and serialises it with Gson.
 * It then sends that as one chat-record message per user. Both branches reload and scroll the chat
 * list, and then show a success toast and leave multi-select mode.
 */
package com.zenvatro.kschat.ui

import android.content.Intent
import com.google.gson.Gson
import com.zenvatro.kschat.CollectChatMessage
import com.zenvatro.kschat.CollectItemData
import com.zenvatro.kschat.DialogStringItem
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.request.CoreChatManager
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.util.CommonUtil

/**
     * Forwards the checked messages to the chosen users, one by one or merged, as picked in the
     * forward dialog.
     */
    internal class ForwardModeSelectedAction(
        private val selectUsers: ArrayList<FriendInfo>?,
        private val activity: ChatActivity,
        private val requestCode: Int,
        private val data: Intent?
    ) :
        Function2<DialogStringItem, Int, Unit> {
        override operator fun invoke(item: DialogStringItem, position: Int) {
            // Works on a copy of the checked messages, so changes to the adapter's selection do
            // not affect this loop.
            val list = activity.mRecordAdapter.checkedMessages.toMutableList()
            // Position 0 forwards each message separately, so 3 checked messages to 2 selected
            // users make 6 sends. Any other position sends one merged message per user.
            if (position == 0) {
                //逐条转发
                selectUsers?.forEach { fri ->
                    list.forEach { msg ->
                        fun sendMessage() {
                            // createChatBody gets the recipient and whether it is a group, with a
                            // null isGroup treated as a single chat. Its trailing lambda fills the
                            // content of the new body before sendMsg sends it.
                            CoreChatManager.getInstance().sendMsg(
                                CoreChatManager.getInstance().createChatBody(fri, fri.isGroup ?: false) {
                                        // Only these content fields are copied; every other field
                                        // of the new body keeps the value createChatBody gave it.
                                        this.messageType = msg.messageType
                                        this.message = msg.message
                                        this.fileSize = msg.fileSize
                                        this.ftpName = msg.ftpName
                                        this.thumName = msg.thumName
                                        this.audioLength = msg.audioLength
                                        this.audioText = msg.audioText
                                        this.lonlat = msg.lonlat
                                        this.locdes = msg.locdes
                                        this.imageScale = msg.imageScale
                                    }
                            )
                        }
                        // The local function is declared and called at once, one time for each
                        // message and recipient pair. For each user in turn, messages go out in
                        // the order of the checked list.
                        sendMessage()
                    }
                }
                // The list is reloaded and scrolled only once, after both loops finish, not after
                // each send.
                activity.loadAndScrollBottom()
            } else {//合并转发，先将数据生成一个自定义类型，再发送
                val collectMessages =
                    ArrayList<CollectChatMessage>()
                // Entries are added in the order of the checked list, so the merged record shows
                // the messages in that order.
                list.forEach {
                    // Type 4 puts locdes in the message slot, while every other type uses message.
                    // Each entry's receiveTime is reformatted from "yyyyMMddHHmmss" to "yyyy-MM-dd
                    // HH:mm:ss".
                    when (it.messageType) {
                        // The text branch passes exactly the same arguments as the else branch, so
                        // it builds the same entry. Only the location branch differs.
                        MessageType.MESSAGE_TYPE_TEXT ->
                            collectMessages.add(
                                CollectChatMessage(
                                    it.messageType.toString(),
                                    it.sendUserId,
                                    it.message,
                                    it.thumName,
                                    it.imageScale,
                                    CommonUtil.convertTimeFormatToFormat(
                                        it.receiveTime,
                                        "yyyyMMddHHmmss",
                                        "yyyy-MM-dd HH:mm:ss"
                                    ),
                                    it.lonlat,
                                    it.fileSize.toString(),
                                    it.sendnc,
                                    it.photoUrl,
                                    url = it.ftpName
                                )
                            )

                        // Location differs from the other branches only in its third argument,
                        // which is locdes instead of message. thumName, lonlat, fileSize and
                        // ftpName are still passed for every type.
                        MessageType.MESSAGE_TYPE_LOCATION -> {
                            collectMessages.add(
                                CollectChatMessage(
                                    it.messageType.toString(),
                                    it.sendUserId,
                                    it.locdes,
                                    it.thumName,
                                    it.imageScale,
                                    CommonUtil.convertTimeFormatToFormat(
                                        it.receiveTime,
                                        "yyyyMMddHHmmss",
                                        "yyyy-MM-dd HH:mm:ss"
                                    ),
                                    it.lonlat,
                                    it.fileSize.toString(),
                                    it.sendnc,
                                    it.photoUrl,

                                    url = it.ftpName
                                )
                            )

                        }

                        else ->
                            collectMessages.add(
                                CollectChatMessage(
                                    it.messageType.toString(),
                                    it.sendUserId,
                                    it.message,
                                    it.thumName,
                                    it.imageScale,
                                    CommonUtil.convertTimeFormatToFormat(
                                        it.receiveTime,
                                        "yyyyMMddHHmmss",
                                        "yyyy-MM-dd HH:mm:ss"
                                    ),
                                    it.lonlat,
                                    it.fileSize.toString(),
                                    it.sendnc,
                                    it.photoUrl,
                                    url = it.ftpName
                                )
                            )
                    }
                }

                // Every recipient gets the same collectMessages list. With no checked messages, each
                // recipient still gets a type 7 message with an empty list.
                selectUsers?.forEach {
                    // The source uid and name come from the current chat's friendInfo, not from
                    // the recipient.
                    val collectData = CollectItemData(
                        null,
                        MyApp.userInfo?.uid,
                        activity.friendInfo?.uid,
                        activity.friendInfo?.friendName,
                        0,
                        null,
                        collectMessages
                    )
                    // A new Gson instance serialises the same data again for each recipient. The
                    // resulting JSON string becomes the body of that recipient's message.
                    val str = Gson().toJson(collectData)
                    //合并转发
                    CoreChatManager.getInstance().sendMsg(
                        CoreChatManager.getInstance().createChatBody(it, it.isGroup ?: false) {
                            // Type 7 marks a merged forward whose message body is the JSON of
                            // CollectItemData.
                            this.messageType = MessageType.MESSAGE_TYPE_CHATRECORD
                            // Only messageType and message are set; every other content field
                            // keeps the value createChatBody gave it.
                            this.message = str
                        }
                    )
                }
                // As in the one-by-one branch, the list is reloaded only once, after all
                // recipients have been handled.
                activity.loadAndScrollBottom()
            }
            // The toast and the exit from multi-select always run, even when selectUsers is null
            // and nothing was sent.
            activity.toast("发送成功")
            // Multi-select is left last, after the checked list has already been copied and used
            // for sending.
            activity.multiCheckMode(false)
        }
    }
