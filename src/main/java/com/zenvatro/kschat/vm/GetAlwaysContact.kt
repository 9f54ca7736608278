/*
 * Fetches one page of frequent chat users via requestCommonService and publishes it to
 * alwaysChatUser.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope

/**
 * 获取常用联系人
 * */
suspend fun FriendsViewModel.getAlwaysContact(scope:CoroutineScope, uid:String, page : Int){
    val result = scope.requestCommonService {
        requestMain.getAlwaysChatUser(uid, page)
    }
    // A failed request leaves the previous value untouched.
    if (result.isRequestSuccess()){
        alwaysChatUser.value = result.data
    }
}
