/*
 * Serializable record of seven nullable String properties; none has a default, so all must be
 * passed.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class FocusUserInfo(
    val userUid: String?,
    val focusUid: String?,
    val focusName: String?,
    val focusPic: String?,
    val majorOrgName: String?,
    val majorDeptName: String?,
    val majorOffice: String?
) : Serializable
