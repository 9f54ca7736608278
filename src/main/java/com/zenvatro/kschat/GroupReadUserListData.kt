package com.zenvatro.kschat

import java.io.Serializable

/**
 *
 * Description : kschat
 */
data class GroupReadUserListData(
    val noList: List<GroupReadUserInfo>?,
    val readList: List<GroupReadUserInfo>?
) : Serializable
