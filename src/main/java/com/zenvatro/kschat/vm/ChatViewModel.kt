package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.socket.orm.entity.ChatSession
import com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting
import com.zenvatro.kschat.socket.orm.entity.SettingDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatViewModel {
    val chatSessions = MutableLiveData<MutableList<ChatSession>>()
    val readyUpdateMessage = MutableLiveData<ChatMessage?>()
    val msgNotifySetting = MutableLiveData<MsgNotifySetting>()
    val settingDetail = MutableLiveData<SettingDetail?>()

    suspend fun getChatMessageByIdForUpdate(
        id: String,
        ftpName: String
    ) {
        // When the database is unavailable, the count falls back to 0, so nothing is re-read or
        // published.
        val update = MyApp.chatDB?.chatDao()?.updateChatMessageFtpName(id, ftpName) ?: 0
        // The message is re-read only after a row actually changed, so an unknown id never emits
        // to readyUpdateMessage.
        if (update > 0) {
            val chatMessageById = MyApp.chatDB?.chatDao()?.getChatMessageById(id)
            chatMessageById?.let { chatMessage ->
                withContext(Dispatchers.Main) {
                    // LiveData.value may only be set on the main thread, hence the switch.
                    readyUpdateMessage.value = chatMessage
                }
            }

        }
    }

    suspend fun getChatSession(id: String) {
        val list = MyApp.chatDB?.chatDao()?.getSessionMessage(id)
        withContext(Dispatchers.Main) {
            // Becomes null when the database is unavailable.
            chatSessions.value = list?.toMutableList()
        }
    }

    suspend fun getSettingDetailById(friendName: String, id: String) {
        val settingDetail = MyApp.chatDB?.settingDetailDao()?.getSettingDetail(id)

        // Fall back to a default setting when none is stored yet
        val setting = MyApp.chatDB?.msgNotifySettingDao()?.getMsgNotifySetting(id)
            ?: MsgNotifySetting(0L, 0, id, friendName)
        withContext(Dispatchers.Main) {
            msgNotifySetting.value = setting
            // The qualifier is required because the local settingDetail shadows the property;
            // without it this would assign to the local value.
            this@ChatViewModel.settingDetail.value = settingDetail
        }
    }

    suspend fun getMsgNotifySettingById(friendName: String, id: String) {
        val setting = MyApp.chatDB?.msgNotifySettingDao()?.getMsgNotifySetting(id)
            ?: MsgNotifySetting(0L, 0, id, friendName)
        withContext(Dispatchers.Main) {
            msgNotifySetting.value = setting
        }

    }
}
