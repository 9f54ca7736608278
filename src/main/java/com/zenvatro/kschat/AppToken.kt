package com.zenvatro.kschat

import java.io.Serializable

/**
 * [Data class]
 */
data class AppToken (
        val signal: String?,
        val principal: String?,
        val token: String?,
        val expire: Long,
        val sigFrom: String?,
        val sigUntil: String?,
        val credentials: String?
) : Serializable {
}
