package com.zenvatro.kschat

import com.zenvatro.kschat.socket.orm.entity.UnReadMsgUser

import java.io.Serializable

/**
 *
 * Description : kschat
 */
data class GroupReadAndUnReadUser(
    var readList: List<GroupReadUserInfo>?,
    var unReadList: List<UnReadMsgUser>?
) : Serializable
