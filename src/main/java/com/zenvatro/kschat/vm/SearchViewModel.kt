/*
 * Runs chat-history searches on the IO dispatcher and posts the results to one shared LiveData.
 * Both search methods read through the chat DAO, then switch to Main to set searchMessages, so
 * observers see whichever search finished last.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.orm.dao.ChatDao
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchViewModel : BaseViewModel() {

    /**
     * Written by both search methods and created on first access.
     */
    val searchMessages by lazy {
        MutableLiveData<List<ChatMessage>>()
    }

    //搜索聊天记录
    fun searchMessage(
        key: String,
        chaterUid: String?,
        linkMessage: Boolean,
        fileMessage: Boolean
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val dao = MyApp.chatDB?.chatDao()
            val messages = searchForKey(dao, chaterUid,key,linkMessage,fileMessage)

            withContext(Dispatchers.Main) {
                // If the database is unavailable, messages is null and null is posted rather than
                // an empty list.
                searchMessages.value = messages?.filter{!(it.messageType in listOf(7,999,6))}//过滤掉类型为7、999、6的消息
            }
        }
    }

    private fun searchForKey(
        dao: ChatDao?,
        chaterUid: String?,
        key: String,
        linkOnly: Boolean,
        fileOnly: Boolean,
    ): List<ChatMessage>? {
        if(dao == null) return null
        val myUid = MyApp.userInfo?.uid ?: ""
        // With no chat partner, both flags are ignored and every message matching key is searched.
        if (chaterUid.isNullOrEmpty()) {
            return dao.getSearchAllMessages(myUid,key)
        }
        // fileOnly wins: with both flags true, only file messages are returned.
        return if (fileOnly) {
            dao.getSearchChaterUidFileMessages(myUid,key,chaterUid)
        }else {
            if(linkOnly){
                dao.getSearchChaterUidLinkMessages(myUid,key,chaterUid)
            }else {
                dao.getSearchChaterUidMessages(myUid,key,chaterUid)
            }
        }
    }

    fun searchImageVideoMessage(chaterUid: String){
        // When user info or its uid is null, nothing is launched and searchMessages keeps its old
        // value.
        val myUid = MyApp.userInfo?.uid ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val dao = MyApp.chatDB?.chatDao()
            val messages = dao?.getSearchImageAndVideoMessages(myUid,chaterUid)

            withContext(Dispatchers.Main) {
                searchMessages.value = messages
            }
        }
    }

}
