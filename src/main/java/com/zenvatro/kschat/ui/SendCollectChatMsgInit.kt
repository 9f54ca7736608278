/*
 * Init block for a new chat message that sends a saved favourite. If the favourite has more than
 * one item, the whole thing goes out as a chat-record message whose body is its Gson JSON.
 * Otherwise the msgType string of the first item sets the message type and decides which of its
 * fields are copied onto the receiver. The receiver then appears as an ordinary message of that
 * type.
 */
package com.zenvatro.kschat.ui

import com.google.gson.Gson
import com.zenvatro.kschat.CollectItemData
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.socket.orm.entity.ChatMessage

/**
     * Fills a new chat message with the favourite chosen to be sent.
     */
    internal class SendCollectChatMsgInit(private val collectData: CollectItemData) :
        (ChatMessage) -> Unit {
        override operator fun invoke(receiver: ChatMessage) {
            // With more than one item, the whole collection is sent as a type 7 JSON message.
            if ((collectData.likeList?.size ?: 0) > 1) {
                receiver.messageType = MessageType.MESSAGE_TYPE_CHATRECORD
                receiver.message = Gson().toJson(collectData)
            } else {
                // A null likeList throws NullPointerException, and an empty one throws
                // IndexOutOfBoundsException.
                val chatMessage =
                    (collectData.likeList ?: throw NullPointerException())[0]
                // msgType is a string, so a non-numeric value throws NumberFormatException.
                receiver.messageType = chatMessage.msgType.toInt()
                // Types other than 0, 1, 3, 4 and 5 get only messageType set.
                when (receiver.messageType) {
                    // A file keeps its own message text, takes its upload name from url, and gets
                    // its size from filesize. A null filesize becomes 0.
                    MessageType.MESSAGE_TYPE_FILE -> {
                        receiver.message = chatMessage.message
                        receiver.ftpName = chatMessage.url
                        receiver.fileSize = chatMessage.filesize?.toLong() ?: 0L
                    }

                    // Image, video and location messages take the type's description text as
                    // message instead of the item's text, and they refer to the media through url.
                    MessageType.MESSAGE_TYPE_IMAGE -> {
                        receiver.message =
                            MessageType.getTypeDesc(receiver.messageType)
                        receiver.ftpName = chatMessage.url
                        receiver.imageScale = chatMessage.imageScale
                    }

                    MessageType.MESSAGE_TYPE_VIDEO -> {
                        receiver.message =
                            MessageType.getTypeDesc(receiver.messageType)
                        receiver.ftpName = chatMessage.url
                        // Video is the only type that also carries a thumbnail name, which comes
                        // from thumImage.
                        receiver.thumName = chatMessage.thumImage
                        receiver.imageScale = chatMessage.imageScale
                    }

                    MessageType.MESSAGE_TYPE_LOCATION -> {
                        receiver.message =
                            MessageType.getTypeDesc(receiver.messageType)
                        receiver.ftpName = chatMessage.url
                        receiver.imageScale = chatMessage.imageScale
                        receiver.lonlat = chatMessage.lonLat
                        // For type 4, the item's message holds the location description, while
                        // message gets the type's description text.
                        receiver.locdes = chatMessage.message
                    }

                    // Text copies only the message string. Any url, scale or location data on the
                    // item is dropped.
                    MessageType.MESSAGE_TYPE_TEXT -> {//文本
                        receiver.message = chatMessage.message
                    }
                }
            }
        }
    }
