/*
 * Serializable payload pairing one chaterId with a list of message IDs.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class ReadMsgNotifyUiEvent(//聊天窗口中有显示的消息：(这些消息的阅读状态改成已阅读)
    val chaterId: String,
    val msgIds: List<String>
) : Serializable
