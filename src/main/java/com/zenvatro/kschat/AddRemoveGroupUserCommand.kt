/*
 * Immutable Serializable command holding an Int type, sender and group strings, and
 * AddRemoveGroupUser entries.
 */
package com.zenvatro.kschat

import java.io.Serializable

/**
 * flag is a nullable Boolean, so it can be true, false or null.
 */
data class AddRemoveGroupUserCommand(
    val guid: String,
    val sendUid: String?,
    val sendnc: String?,
    val sendname: String?,
    val type: Int,
    val groupUid: String?,
    val rectime: String?,
    val flag: Boolean?,
    val msg: String?,
    val userList: List<AddRemoveGroupUser>
    ):Serializable
