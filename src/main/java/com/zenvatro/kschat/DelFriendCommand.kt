/*
 * Serializable data record whose only non-null property is guid; the other six are nullable.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class DelFriendCommand(
    val flag: Boolean?,
    val rectime: String?,
    val sendname: String?,
    val guid: String,
    val sendUid: String?,
    val friendUid: String?,
    val sendnc: String?
):Serializable
