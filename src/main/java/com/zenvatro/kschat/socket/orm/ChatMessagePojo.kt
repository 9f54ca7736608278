/*
 * Extends ChatMessage with an unread-user count that starts at 0.
 */
package com.zenvatro.kschat.socket.orm

import com.zenvatro.kschat.socket.orm.entity.ChatMessage

/**
 * 描述 消息Pojo
 */
class ChatMessagePojo : ChatMessage() {
    var unReadUserCnt = 0
}
