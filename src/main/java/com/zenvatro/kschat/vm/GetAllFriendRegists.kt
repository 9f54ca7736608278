/*
 * Reads a uid's friend requests off the main thread, then posts them to friendRegists on Main.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取好友请求列表
 * */
suspend fun FriendsViewModel.getAllFriendRegists(uid: String) = withContext(Dispatchers.IO) {
    // A null database or dao leaves friendRegist null, and that null is still posted.
    val friendRegist = MyApp.chatDB?.run {
        friendRegistDao()?.getFriendRegist(uid).also {
            // 设置请求列表为已读
            friendRegistDao()?.updateAllRead()
        }
    }
    withContext(Dispatchers.Main) {
        friendRegists.value = friendRegist
    }
}
