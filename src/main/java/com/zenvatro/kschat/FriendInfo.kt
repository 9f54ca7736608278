package com.zenvatro.kschat

import java.io.Serializable

/**
 * 好友信息
 */
data class FriendInfo(
        val uid: String?,
        var friendPic: String?,
        var friendName: String?,
        val friendUid: String? = null,
        val comment: String? = null,
        val userUid: String? = null,
        val majorOrgName: String? = null,
        val majorDeptName: String? = null,
        val majorOffice: String? = null,
        var sortLetters: String? = null,
        var isGroup: Boolean? = false
) : Serializable
