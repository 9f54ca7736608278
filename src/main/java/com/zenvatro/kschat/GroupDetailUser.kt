package com.zenvatro.kschat

import java.io.Serializable

/**
 * 群详情用户
 */
data class GroupDetailUser(
        val uid: String?,
        val pic: String?,
        val userUid: String?,
        val userName: String?,
        var remark: String?,
        var owner: Boolean?,
        var manager: Boolean?
) : Serializable
