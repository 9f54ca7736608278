/*
 * Receiver-style initializer that copies the content of one existing message into a newly created
 * chat message. It serves as the init block when a forwarded body is built, so the new message
 * keeps its own addressing.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.socket.orm.entity.ChatMessage

/**
     * Fills a new chat message with the content of a single forwarded message.
     */
    internal class ForwardChatMsgInit(
        private val msg: ChatMessage
    ) : Function1<ChatMessage, Unit> {
        /**
         * Copies only these content fields from msg; every other field of receiver is left
         * unchanged.
         */
        override operator fun invoke(receiver: ChatMessage) {
            // ForwardModeSelectedAction repeats these same ten assignments inline, so a new
            // content field has to be added in both places.
            receiver.messageType = msg.messageType
            receiver.message = msg.message
            receiver.fileSize = msg.fileSize
            receiver.ftpName = msg.ftpName
            receiver.thumName = msg.thumName
            receiver.audioLength = msg.audioLength
            receiver.audioText = msg.audioText
            receiver.lonlat = msg.lonlat
            receiver.locdes = msg.locdes
            receiver.imageScale = msg.imageScale
        }
    }
