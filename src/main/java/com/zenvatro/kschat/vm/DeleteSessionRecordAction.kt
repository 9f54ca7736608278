package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp

class DeleteSessionRecordLambda(private val sessionId: String, private val viewModel: ChatViewModel, private val friendId: String) {
    fun run() {
        // Does nothing when chatDB is null; rows are matched by both friendId and sessionId.
        MyApp.chatDB?.chatDao()?.deleteSessionById(friendId, sessionId)
    }
}
