/*
 * Serializable record of a user's login, profile and organization data; its var fields can be
 * reassigned after construction, while its val fields stay fixed.
 */
package com.zenvatro.kschat

import java.io.Serializable

/**
 * Only sex has a default (0), so every other argument must be given when constructing.
 */
data class UserInfo(
    val uid: String,
    var userName: String?,
    var password: String?,
    var loginName: String?,
    var name: String?,
    val isAdmin: Int,
    var pic: String?,
    var orgName: String?,
    var sign: String?,
    var sex: Int? = 0,
    var deptName: String?,
    var deptUid: String?,
    var orgUid: String?,
    val major: Int?,
    val office: String?,
    val majorOffice: String,
    val userPic: String?,
    val userUid: String?,
    val majorOrgUid:String?, //用户主要部门机构uid
    val majorOrgName:String?,//用户主要部门机构名称
    val majorDeptName:String?,//用户主要部门名称
    val list: List<MutliDepartInfo> // 多部门信息
): Serializable
