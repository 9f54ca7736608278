package com.zenvatro.kschat

import java.io.Serializable

/**
 * [Data class]
 */
data class AlwaysChatUser(
    val sendUid: String?,
    val type: String?,
    val sendName: String?,
    val message: String?,
    val sendPic: String?,
    val majorOrgName: String?,
    val majorDeptName: String?,
    val majorOffice: String?) : Serializable {
}
