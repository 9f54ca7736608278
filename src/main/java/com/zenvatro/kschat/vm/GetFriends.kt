/*
 * Loads a uid's friends, either all of them or one page, into friendsList on success.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope

/**
 * 获取好友数据
 * */
suspend fun FriendsViewModel.getFriends(scope:CoroutineScope,uid:String,page:Int){
    val result = scope.requestCommonService {
        // Only -1 picks the unpaged call; any other page, including 0, is sent as is.
        if (page == -1){
            // 如果页码==-1，return全量的好友列表
            requestMain.getFriends(uid)
        }else{
            // 不然就返回分页数据
            requestMain.getFriends(uid,page)
        }
    }
    if (result.isRequestSuccess()) {
        friendsList.value = result.data
    }
}
