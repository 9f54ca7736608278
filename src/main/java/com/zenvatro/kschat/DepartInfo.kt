/*
 * Serializable value record pairing nullable deptName and deptUid with a non-null count.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class DepartInfo(
    val deptName: String?,
    val count: Int,
    val deptUid: String?
) : Serializable
