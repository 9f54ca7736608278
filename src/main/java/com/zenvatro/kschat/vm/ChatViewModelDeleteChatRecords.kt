/*
 * Deletes selected messages: it joins their ids into one comma list for a group or friend request,
 * and only if that request succeeds does it remove them locally and publish the deleted list.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.requestCommonService
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatViewModel.deleteChatRecords(
    scope: CoroutineScope,
    uid: String,
    msgGuid: List<ChatMessage>,
    isGroup: Boolean,
    friendUid: String
) {
    val sb = StringBuilder()
    val array = mutableListOf<String>()
    // The lambda reads sb only when invoked, after the loop below, so it sends every appended id.
    val useRequest = suspend {
        if (isGroup)
            requestMain.deleteGroupChatRecord(uid, friendUid, sb.toString())
        else
            requestMain.deleteFriendChatRecord(uid, friendUid, sb.toString())
    }
    msgGuid.forEach {
        // Example: ids a, b and c give a,b,c with no trailing comma.
        if (sb.isNotEmpty()) sb.append(",")
        sb.append(it.id)
        array.add(it.id)
    }
    val request = scope.requestCommonService(useRequest)
    if (request.isRequestSuccess()) {
        withContext(Dispatchers.IO) {
            val i = MyApp.chatDB?.chatDao()?.deleteMessageByGuid(array)
            // Observers are updated only when at least one local row was deleted.
            if ((i ?: 0) > 0) {
                withContext(Dispatchers.Main) {
                    deleteChatMessage.value = msgGuid
                }
            }
        }
    }
}
