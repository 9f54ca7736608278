/*
 * Copies the given image scale, thumbnail URL and local file path onto a ChatMessage each time it
 * is invoked.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import java.io.File

class SendMediaChatMsgInit(private val imageScale: String?,
                           private val thumUrl:String?,
                           private val file: File): (ChatMessage) -> Unit{
    override fun invoke(it: ChatMessage) {
        it.imageScale = imageScale
        it.thumName = thumUrl
        // This is the File's path as given, which may be relative.
        it.realName = file.path
    }
}
