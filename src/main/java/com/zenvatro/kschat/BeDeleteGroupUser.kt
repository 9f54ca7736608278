package com.zenvatro.kschat

import java.io.Serializable

/**
 * userUid 需要被踢出的人id
 * groupUid  当前群id
 */
data class BeDeleteGroupUser(
    val userUid: String?,
    val groupUid: String?,
    val guid: String,
    val type: Int,
    val sendUid: String?
) : Serializable
