/*
 * Writes a changed chat message back through the chat DAO, skipped when the database is null.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.orm.entity.ChatMessage

/**
 * 更新聊天消息数据
 */
fun updateMessageWork(msg: ChatMessage) {
    MyApp.chatDB?.chatDao()?.updateMessage(msg)
}
