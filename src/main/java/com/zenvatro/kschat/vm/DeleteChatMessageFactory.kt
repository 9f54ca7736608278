/*
 * Singleton function object creating a new, empty MutableLiveData of a ChatMessage list on every
 * call.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData

import com.zenvatro.kschat.socket.orm.entity.ChatMessage

object DeleteChatMessageFactory : () -> MutableLiveData<List<ChatMessage>> {
    override fun invoke(): MutableLiveData<List<ChatMessage>> = MutableLiveData()
}
