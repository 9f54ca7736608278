package com.zenvatro.kschat

import java.io.Serializable

/**
 * [Data class]
 */
data class AgreeAddFriendReply(val msg: String?,
                               val friendPic: String?,
                               val flag: Boolean?,
                               val rectime: String?,
                               val sendname: String?,
                               val friendUserName: String?,
                               val guid: String,
                               val sendUid: String?,
                               val agree: Boolean,
                               val friendUid: String?,
                               val sendnc: String?,
                               val reject: String
) : Serializable {
}
