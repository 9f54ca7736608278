/*
 * Immutable Serializable record of nullable picture, name and uid strings.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class AddRemoveGroupUser (
    val userPic: String?,
    val userName: String?,
    val userUid: String?
    ):Serializable
