/*
 * Holds one lazily built LiveData of ChatMessage, shared by every ChatViewModel instance.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.socket.orm.entity.ChatMessage

internal val ChatViewModel.readyUpdateMessage: MutableLiveData<ChatMessage> by lazy {
    MutableLiveData()
}
