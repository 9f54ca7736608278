package com.zenvatro.kschat

import java.io.Serializable

/**
 * Description : kschat
 */
data class LoginResult(
    val msg: String?,
    val success: Boolean,
    val userModel: UserInfo?
) : Serializable
