/*
 * In group chats, asks the chat view model for a message's unread users, but only when its unread
 * count is above zero.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.socket.orm.ChatMessagePojo

/**
 * 获取消息未读人数的监听回调
 */
class UnReadUserLoader(private val activity: ChatActivity) : (ChatMessagePojo) -> Unit {

    override fun invoke(it: ChatMessagePojo) {
        if (activity.isGroup) {
            if (it.unReadUserCnt > 0) {
                activity.chatViewModel.getUnReadUserByMsgId(it.id)
            }
        }
    }

}
