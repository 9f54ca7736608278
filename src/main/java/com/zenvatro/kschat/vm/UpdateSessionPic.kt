/*
 * Copies a fetched group's picture URL into the local chat sessions for uid.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.GroupInfoDetail
import com.zenvatro.kschat.JKRestResult
import com.zenvatro.kschat.MyApp

/**
 * 更新session中群组头像
 * */
fun updateSessionPic(uid:String,result: JKRestResult<*>) {
    val groupDetail = result.data as GroupInfoDetail?
    val remoteUrl = groupDetail?.pic ?: return
    MyApp.chatDB?.apply {
        chatDao()?.updateSessionPic(uid,remoteUrl)
    }
}
