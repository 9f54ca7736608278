package com.zenvatro.kschat

import java.io.Serializable
import java.util.ArrayList

/**
 * 群详情信息
 */
data class GroupInfoDetail(
        val uid: String?,
        val comment: String?,
        val remark: String?,
        var name: String?,
        var labelName: String?,
        var typeName: String?,
        val createUser: String?,
        val pic: String?,
        val userCount: Int,
        var notice: String?,
        val list: ArrayList<GroupDetailUser>,
        var isTop: Boolean?
) : Serializable
