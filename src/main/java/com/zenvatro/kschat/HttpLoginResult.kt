package com.zenvatro.kschat

import java.io.Serializable

/**
 *
 * Description : kschat
 */
data class HttpLoginResult(
    var user: UserInfo?,
    var token: AppToken?
) : Serializable
