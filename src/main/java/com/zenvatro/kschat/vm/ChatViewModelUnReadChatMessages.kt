/*
 * Holds one lazily built LiveData of unread chat message lists, shared across all ChatViewModel
 * instances.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.socket.orm.entity.ChatMessage

internal val ChatViewModel.unReadChatMessages: MutableLiveData<List<ChatMessage>> by lazy {
    MutableLiveData<List<ChatMessage>>()
}
