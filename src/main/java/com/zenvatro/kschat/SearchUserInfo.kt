/*
 * Holds one user search result as a Serializable data class; self is its only var, so it can be
 * set after the object is built.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class SearchUserInfo(val uid: String?, val userName: String?,
                          val majorOffice: String?, val majorOrgName: String?,
                          val majorDeptName: String?, val sign: String?,
                          val pic: String?, val userLoginName: String?,
                          val friendShip: Boolean, val focusShip: Boolean, var self: Boolean, val list: List<MutliDepartInfo>?) :
        Serializable
