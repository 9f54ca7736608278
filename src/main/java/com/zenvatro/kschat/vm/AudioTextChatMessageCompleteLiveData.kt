/*
 * Lazily created shared LiveData, signalling that an audio-to-text message was updated.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData

// 音频转文字消息更新的LiveData
val audioTextChatMessageCompleteLiveData by lazy {
    MutableLiveData<Boolean>()
}
