package com.zenvatro.kschat

import java.io.Serializable

/**
 * 被删除的群聊
 */
data class GroupBeDeleteEvent(
        val groupUid: String?
) : Serializable
