package com.zenvatro.kschat

import java.io.Serializable

/**
 * Description : kschat
 */
data class LoginReqInfo(
    val username: String?,
    val password: String?,
    val phonetoken: String?,
    var phonetype: String? = "",
    var factory: String? = "",
    val source: String? = "android"
) : Serializable
