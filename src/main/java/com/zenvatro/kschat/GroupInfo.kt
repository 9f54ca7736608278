package com.zenvatro.kschat

import java.io.Serializable

/**
 * 群聊信息
 */
data class GroupInfo(
        val uid: String?,
        val groupUid: String?,
        val remark: String?,
        val groupName: String?,
        val groupPic: String?,
        val userCount: Int,
        var sortIndex: Int? = 0
) : Serializable
