/*
 * Serializable value record: a required guid plus nullable groupUid, remarkName and sendUid.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class ModifyGroupRemarkNotify (
    val guid: String,
    val groupUid: String?,
    val remarkName: String?,
    val sendUid: String?
) : Serializable
