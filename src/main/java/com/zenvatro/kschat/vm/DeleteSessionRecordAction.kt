/*
 * Deletes the stored chat session between one user and one friend when run() is called.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp

class DeleteSessionRecordAction(private val uid: String, private val viewModel: ChatViewModel, private val friendId: String) {
    fun run() {
        // Does nothing when chatDB is null; rows are matched by both friendId and uid.
        MyApp.chatDB?.chatDao()?.deleteSessionById(friendId, uid)
    }
}
