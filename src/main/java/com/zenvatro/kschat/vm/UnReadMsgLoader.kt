/*
 * Fetches all unread messages for one chat partner and posts them to the view model on the main
 * dispatcher. It then marks them read in the database, but only when some were found.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnReadMsgLoader(private val viewModel: ChatViewModel, private val chaterId: String) {
    suspend fun run() {

        val unreadList = MyApp.chatDB?.chatDao()?.getAllUnReadMessage(chaterId)

        withContext(Dispatchers.Main) {
            viewModel.unReadChatMessages.value = unreadList
        }

        // 将该聊天对象的消息全部标记为已读
        if (unreadList?.isEmpty() == false) {
            MyApp.chatDB?.chatDao()?.setCharterAllMessageRead(chaterId)
        }
    }
}
