package com.zenvatro.kschat.socket.dto

import java.io.Serializable

/**
 * Body of command 9, the receipt for a received command. The property names are the JSON keys.
 */
data class ReceiveOKDto(
    var userid: String? = null,
    var guid: String? = null,
    var flag: String? = null
) : Serializable
