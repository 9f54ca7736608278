/*
 * Serializable reply to a friend request: the agree flag, friend details and sender fields, with
 * only agree and guid non-null.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class ReceiveAddFriendResult(
    val agree: Boolean,
    val friendUid: String?,
    val friendPic: String?,
    val friendUserName: String?,
    val guid: String,
    val msg: String?,
    val rectime: String?,
    val sendUid: String?,
    val sendnc: String?,
    val sendname: String?
) : Serializable
