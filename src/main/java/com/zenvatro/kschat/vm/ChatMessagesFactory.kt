/*
 * Singleton function object that builds a fresh, empty MutableLiveData of LoadChatMessageData on
 * each call.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData

import com.zenvatro.kschat.LoadChatMessageData

object ChatMessagesFactory :()->MutableLiveData<LoadChatMessageData>{
    override fun invoke(): MutableLiveData<LoadChatMessageData> = MutableLiveData()
}
