/*
 * Backs the chat screens: each public method starts a coroutine that reads or writes the local
 * chat database through MyApp.chatDB, or calls the server through requestMain, and publishes the
 * result into one of the LiveData fields. Work that touches the database runs on Dispatchers.IO
 * and switches to Dispatchers.Main before setting a LiveData value, because setValue must run on
 * the main thread. Methods that need the signed-in user read MyApp.userInfo?.uid first and launch
 * nothing when it is null, so no LiveData changes in that case.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenvatro.kschat.GroupReadAndUnReadUser
import com.zenvatro.kschat.LoadChatMessageData
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.requestCommonService
import com.zenvatro.kschat.socket.dto.MessageDto
import com.zenvatro.kschat.socket.orm.SessionRecordPojo
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting
import com.zenvatro.kschat.socket.orm.entity.SettingDetail
import com.zenvatro.kschat.util.CommonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatViewModel() : BaseViewModel(),RestHelper{

    /**
     * Each LiveData is created lazily on first access, so screens that never observe a stream do
     * not allocate it.
     */
    val chatMessages  by lazy { MutableLiveData<LoadChatMessageData>() }
    val chatSessions  by lazy { MutableLiveData<List<SessionRecordPojo>>() }
    val readyUpdateMessage  by lazy { MutableLiveData<ChatMessage>() }
    val settingDetail  by lazy { MutableLiveData<SettingDetail>() }
    val modifyState by lazy { MutableLiveData<Boolean>() }
    val msgNotifySetting by lazy { MutableLiveData<MsgNotifySetting>() }
    val deleteChatMessage by lazy { MutableLiveData<List<ChatMessage>>() }
    /**
     * Guards getChatMessage against overlapping loads. It is a plain field, so it is only reliable
     * when read and written from the same thread.
     */
    var loadingChatMessage:Boolean = false
    val updateAudioTextChatMessage by lazy { MutableLiveData<ChatMessage>() }
    val updateAudioTextChatMessageComplete by lazy { MutableLiveData<Boolean>() }

    val unReadChatMessages  by lazy { MutableLiveData<List<ChatMessage>>() }
    val newestMessageReceive by lazy { MutableLiveData<ChatMessage>() }

    val unReadMsgUsers by lazy{ MutableLiveData<GroupReadAndUnReadUser>()}

    fun sendNotifyGroupMsg(msg: String, friendId: String, friendName: String, friendPic: String,isGroup: Boolean){
        // Callers that give no message type get the six-argument overload with type 6.
        sendNotifyGroupMsg(msg,friendId,friendName, friendPic,isGroup, 6)
    }

    fun sendNotifyGroupMsg(msg: String, friendId: String, friendName: String, friendPic: String,isGroup: Boolean,messageType:Int){
        viewModelScope.launch(Dispatchers.IO){
            sendNotifyGroupMsgWork(friendId,msg, friendName,friendPic,messageType,isGroup)
        }
    }

    fun sendTextMsg(tcpDto: MessageDto,chatMessage: ChatMessage,isGroup: Boolean){
        viewModelScope.launch(Dispatchers.IO) {
            sendTextMsgWork(tcpDto,isGroup,chatMessage)
        }
    }

    fun sendSocketMsg(tcpDto: MessageDto,isGroup: Boolean){
        viewModelScope.launch(Dispatchers.IO){
            sendSocketMsgWork(tcpDto, isGroup)
        }
    }

    /**
     * Unlike the overload above, this one takes no MessageDto and hands the stored ChatMessage to
     * sendTextMsgAgainWork.
     */
    fun sendTextMsg(chatMessage: ChatMessage,isGroup: Boolean){
        viewModelScope.launch(Dispatchers.IO){
            sendTextMsgAgainWork(isGroup,chatMessage)
        }
    }

    fun getAllUnReadMsg(chaterId:String){
        viewModelScope.launch(Dispatchers.IO){
            UnReadMsgLoader(this@ChatViewModel, chaterId).run()
        }
    }

    fun getChatMessage(currentGuid:String, friendId:String?, queryTimeIn:String?, isGroup:Boolean, isTop:Boolean){
        // While a load is marked in progress, further calls return at once without queuing, so a
        // quick second scroll is dropped rather than run twice.
        if(loadingChatMessage){
            return
        }
        loadingChatMessage = true
        //若是null，则获取当前时间，以便查询受影响消息，大于此时间的不查询出来
        val queryTime = queryTimeIn?: CommonUtil.getNowTime("yyyyMMddHHmmss")
        viewModelScope.launch(Dispatchers.IO) {
            // A new ChatMessageLoader is built for each call, so no loader state carries over
            // between pages.
            with(ChatMessageLoader(this@ChatViewModel,isGroup,isTop,friendId,queryTime,currentGuid)) { run() }
        }
    }

    fun updateMessage(chatMessage: ChatMessage){
        viewModelScope.launch(Dispatchers.IO){
            updateMessageWork(chatMessage)
        }
    }

    fun addChatMessage(chatMessage: ChatMessage,isGroup: Boolean){
        viewModelScope.launch(Dispatchers.IO) {
            addChatMessageWork(isGroup, chatMessage)
        }
    }

    fun getChatSession(){
        // If no user is signed in, nothing is launched and chatSessions keeps its last value.
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO){
                getChatSession(uid)
            }
        }
    }

    fun updateSessionTime(id: String,setTopTime:Long){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                applySetTopTime(id, uid, setTopTime)
            }
        }
    }

    fun updateSessionName(id:String,name:String){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                saveSessionName(uid, id, name)
            }
        }
    }

    fun updateDisturb(id: String,isDisturb:Int,isGroup: Boolean){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                // Passes the IO coroutine scope as well as the model, so the worker can launch or
                // switch context within this job.
                applyDisturbSetting(this, this@ChatViewModel, uid, isGroup, id, isDisturb)
            }
        }
    }

    fun getChatMessageByIdForUpdate(id: String,ftpName: String){
        viewModelScope.launch(Dispatchers.IO) {
            getChatMessageByIdForUpdateWork(id,ftpName)
        }
    }

    fun getSettingDetailById(id: String){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                getSettingDetailById(uid, id)
            }
        }
    }

    fun getMsgNotifySettingById(id: String){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                getMsgNotifySettingById(uid, id)
            }
        }
    }


    fun addSettingDetail(settingDetail:SettingDetail){
        viewModelScope.launch(Dispatchers.IO) {
            addSettingDetailWork(settingDetail)
        }
    }



     fun modifyGroupInfo(map: Map<String, String>){
        // viewModelScope without a dispatcher runs on the main thread, which lets
        // modifyGroupInfoWork set modifyState.value directly without withContext.
        viewModelScope.launch() {
            modifyGroupInfoWork(this@ChatViewModel,map)
        }
    }



    fun deleteChatRecord(friendId:String,isGroup:Boolean){
        viewModelScope.launch() {
            // Runs on the main dispatcher, so any database work in deleteChatRecord must switch
            // threads itself.
            deleteChatRecord(this, friendId, isGroup)
        }
    }

    fun deleteSessionRecord(friendId:String){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                DeleteSessionRecordAction(uid, this@ChatViewModel, friendId).run()
            }
        }
    }

    fun modifyNcInGroup(groupUid:String,name:String){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch() {
                modifyNcInGroupWork(uid,this@ChatViewModel,groupUid, name)
            }
        }
    }

    fun deleteChatRecords(msgGuid:List<ChatMessage>,friendUid:String,isGroup:Boolean){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch {
                deleteChatRecords(this, uid, msgGuid, isGroup, friendUid)
            }
        }
    }

    fun reSendUnSuccessChatMsg(){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO){
                reSendUnSuccessChatMsgWork(uid)
            }
        }
    }

    fun convertAudioToTextByMsg(chatMsg: ChatMessage,isBottom:Boolean){
        //防止activity销毁，所以使用GlobalScope
        GlobalScope.launch(Dispatchers.IO){
            // Here "this" is the GlobalScope coroutine, not the ViewModel, which is passed
            // separately.
            convertAudioToTextByMsg(this, this@ChatViewModel, chatMsg, isBottom)
        }
    }

    fun sendMsgRead(receiveUid:String,groupUid:String,isGroup:Boolean){
        viewModelScope.launch() {
            sendMsgReadWork(isGroup,receiveUid,groupUid)
        }
    }

    fun getUnReadUserByMsgId(msgId:String){
        viewModelScope.launch(Dispatchers.IO) {
            getUnReadUserByMsgIdWork(this@ChatViewModel,msgId)
        }
    }

    suspend fun getChatMessageByIdForUpdateWork(
        id: String,
        ftpName: String
    ) {
        // The count is 0 both when no row matches and when the database is not open. Only a
        // positive count reloads the row, so readyUpdateMessage fires only for messages that
        // exist.
        val update = MyApp.chatDB?.chatDao()?.updateChatMessageFtpName(id, ftpName) ?: 0
        if (update > 0) {
            val chatMessageById = MyApp.chatDB?.chatDao()?.getChatMessageById(id)
            chatMessageById?.let { chatMessage ->
                withContext(Dispatchers.Main) {
                    readyUpdateMessage.value = chatMessage
                }
            }

        }
    }

    suspend fun getChatSession(id: String) {
        // The uid passed in selects whose sessions are loaded. A null database yields a null list,
        // which is then published as null.
        val list = MyApp.chatDB?.chatDao()?.getSessionMessage(id)
        withContext(Dispatchers.Main) {
            // toMutableList copies the DAO result, so observers get their own list.
            chatSessions.value = list?.toMutableList()
        }
    }

    /**
     * Loads both settings in one pass. The setting detail may be null and is published as null,
     * while the notify setting is always non-null.
     */
    suspend fun getSettingDetailById(uid: String, id: String) {
        val settingDetail = MyApp.chatDB?.settingDetailDao()?.getSettingDetail(id)

        // Fall back to a default setting when none is stored yet
        val setting = MyApp.chatDB?.msgNotifySettingDao()?.getMsgNotifySetting(id)
            ?: MsgNotifySetting(0L, 0, id, uid)
        // Both values are set in the same main-thread block, msgNotifySetting first, so an
        // observer of settingDetail can already read the matching notify setting.
        withContext(Dispatchers.Main) {
            msgNotifySetting.value = setting
            this@ChatViewModel.settingDetail.value = settingDetail
        }
    }

    /**
     * Same fallback as getSettingDetailById: an id with no stored row yields MsgNotifySetting(0L,
     * 0, id, uid) rather than null.
     */
    suspend fun getMsgNotifySettingById(uid: String, id: String) {
        val setting = MyApp.chatDB?.msgNotifySettingDao()?.getMsgNotifySetting(id)
            ?: MsgNotifySetting(0L, 0, id, uid)
        withContext(Dispatchers.Main) {
            msgNotifySetting.value = setting
        }

    }
}

/**
 * 修改群信息, 成功后通知 modifyState
 */
private suspend fun CoroutineScope.modifyGroupInfoWork(model: ChatViewModel, map: Map<String, String>) {
    val result = requestCommonService { model.requestMain.modifyGroupInfo(map) }
    // On failure modifyState is left alone, so observers get no false value and the caller sees no
    // change.
    if (result.isRequestSuccess()) {
        model.modifyState.value = true
    }
}

/**
 * 修改我在群里的昵称, 成功后通知 modifyState
 */
private suspend fun CoroutineScope.modifyNcInGroupWork(uid: String, model: ChatViewModel, groupUid: String, name: String) {
    // The current user's uid, taken from MyApp.userInfo by the caller, selects whose nickname
    // changes in the group groupUid.
    val result = requestCommonService { model.requestMain.updateNameInGroup(groupUid, uid, name) }
    if (result.isRequestSuccess()) {
        model.modifyState.value = true
    }
}

/**
 * 获取群消息的已读(服务端)和未读(本地)成员
 */
private suspend fun CoroutineScope.getUnReadUserByMsgIdWork(model: ChatViewModel, msgId: String) {
    // The unread members come from the local table and are read first on the IO thread. The read
    // members come from the server.
    val unReadList = MyApp.chatDB?.unReadMsgUserDao()?.getUnReadUserByMsgId(msgId)
    // If the response carries no data, readList is null and is passed on as null, not as an empty
    // list.
    val readList = requestCommonService { model.requestMain.getGroupUnReadUsers(msgId) }.data?.readList
    withContext(Dispatchers.Main) {
        // Both lists are wrapped together, so the observer always receives one snapshot, even when
        // either side is null.
        model.unReadMsgUsers.value = GroupReadAndUnReadUser(readList, unReadList)
    }
}
