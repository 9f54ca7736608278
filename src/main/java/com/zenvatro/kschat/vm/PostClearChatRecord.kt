/*
 * Posts a CHAT_CLEAR_CHAT_RECORD EventMessage on the default EventBus for any registered
 * subscribers.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.EventMessage
import com.zenvatro.kschat.EventMessageType

import org.greenrobot.eventbus.EventBus

suspend fun  postClearChatRecord(){
    EventBus.getDefault().post(
            EventMessage(EventMessageType.CHAT_CLEAR_CHAT_RECORD)
    )
}
