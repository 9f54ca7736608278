/*
 * Serializable value record of org and department ids and names, office and an integer major, all
 * nullable.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class MutliDepartInfo(
    val orgUid: String?,
    val orgName: String?,
    val deptUid: String?,
    val deptName: String?,
    val office: String?,
    val major: Int?
) : Serializable
