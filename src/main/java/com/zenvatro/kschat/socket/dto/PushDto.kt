package com.zenvatro.kschat.socket.dto

import java.io.Serializable

/**
 * System push (command 15), parsed from the data string of its BaseResult.
 */
data class PushDto(
    val type: String?,
    val casename: String?
) : Serializable
