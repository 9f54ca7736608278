package com.zenvatro.kschat

import java.io.Serializable

/**
 * [Data class]
 */
data class AppVersion(

        val phoneType: String?,
        val versionNo: Int?,

        val updateDate: String?,

        val url: String?
) : Serializable {
}
