package com.zenvatro.kschat

import java.io.Serializable

/**
 * [Data class]
 */
data class AppInfo (
        val uid: String,
        val name: String?,
        val icon: String?,
        val image: String?,
        val url: String?) : Serializable {
}
