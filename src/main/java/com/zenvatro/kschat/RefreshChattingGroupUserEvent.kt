package com.zenvatro.kschat

import java.io.Serializable

/**
 * 聊天窗口需要刷新群组成员信息
 * */
data class RefreshChattingGroupUserEvent(
    val groupUid: String
) : Serializable
