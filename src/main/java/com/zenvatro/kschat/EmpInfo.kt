/*
 * Serializable value record of nullable orgName and orgUid plus a non-null count.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class EmpInfo(
    val orgName: String?,
    val count: Int,
    val orgUid: String?
) : Serializable
