package com.zenvatro.kschat

import java.io.Serializable

/**
 *
 * Description : kschat
 */
data class GroupReadUserInfo(
    val receiveUserName: String?,
    val receiveUserPic: String?,
    val readState: Int?,
    val receiveUserUid: String?,
    val readTime: String?
) : Serializable {

}
