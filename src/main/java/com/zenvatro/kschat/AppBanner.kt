package com.zenvatro.kschat

import java.io.Serializable

/**
 * [Data class]
 */
data class AppBanner(
        val imgUrl: String?,
        val inUse: Int,
        val description: String?
) : Serializable {
}
