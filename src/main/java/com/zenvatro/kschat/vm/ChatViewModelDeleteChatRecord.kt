/*
 * Clears one conversation's history: it sends a delete request, then removes the local messages
 * and session record, and posts a clear only if rows were deleted.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatViewModel.deleteChatRecord(scope: CoroutineScope, friendId: String, isGroup: Boolean) {
    // Without a logged-in user nothing is sent or deleted.
    val uid = MyApp.userInfo?.uid ?: return
    val useRequest = suspend { deleteChatRecordRequest(this, friendId, isGroup, uid) }
    scope.requestCommonService(useRequest)
    // Local deletion runs whatever the request returns, because its result is not checked.
    withContext(Dispatchers.IO) {
        val i = MyApp.chatDB?.chatDao()?.deleteMessageByChaterId(friendId, uid)
        MyApp.chatDB?.chatDao()?.setLastMsgSessionRecord(friendId, uid, "")
        if ((i ?: 0) > 0) {
            withContext(Dispatchers.Main) {
                postClearChatRecord()
            }
        }
    }
}
