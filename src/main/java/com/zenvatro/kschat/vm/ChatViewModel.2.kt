package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenvatro.kschat.GroupReadAndUnReadUser
import com.zenvatro.kschat.LoadChatMessageData
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.socket.dto.MessageDto
import com.zenvatro.kschat.socket.orm.SessionRecordPojo
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting
import com.zenvatro.kschat.socket.orm.entity.SettingDetail
import com.zenvatro.kschat.util.CommonUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Each public method starts a coroutine and hands off to the matching ...Work call, passing this
 * view model where results come back through the LiveData fields below. Those fields are created
 * on first access.
 */
class ChatViewModel() : BaseViewModel(),RestHelper{

    val chatMessages  by lazy { MutableLiveData<LoadChatMessageData>() }
    val chatSessions  by lazy { MutableLiveData<List<SessionRecordPojo>>() }
    val readyUpdateMessage  by lazy { MutableLiveData<ChatMessage>() }
    val settingDetail  by lazy { MutableLiveData<SettingDetail>() }
    val modifyState by lazy { MutableLiveData<Boolean>() }
    val msgNotifySetting by lazy { MutableLiveData<MsgNotifySetting>() }
    val deleteChatMessage by lazy { MutableLiveData<List<ChatMessage>>() }
    var loadingChatMessage:Boolean = false
    val updateAudioTextChatMessage by lazy { MutableLiveData<ChatMessage>() }
    val updateAudioTextChatMessageComplete by lazy { MutableLiveData<Boolean>() }

    val unReadChatMessages  by lazy { MutableLiveData<List<ChatMessage>>() }
    val newestMessageReceive by lazy { MutableLiveData<ChatMessage>() }

    val unReadMsgUsers by lazy{ MutableLiveData<GroupReadAndUnReadUser>()}

    fun sendNotifyGroupMsg(msg: String, friendId: String, friendName: String, friendPic: String,isGroup: Boolean){
        // Always uses messageType 6. Use the overload below for any other type.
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
     * Resend path: takes only the stored message, with no MessageDto, and goes to
     * sendTextMsgAgainWork.
     */
    fun sendTextMsg(chatMessage: ChatMessage,isGroup: Boolean){
        viewModelScope.launch(Dispatchers.IO){
            sendTextMsgAgainWork(isGroup,chatMessage)
        }
    }

    fun getAllUnReadMsg(chaterId:String){
        viewModelScope.launch(Dispatchers.IO){
            getAllUnReadMsgWork(this@ChatViewModel, chaterId)
        }
    }

    /**
     * Only one load runs at a time. Calls made while loadingChatMessage is true return without
     * querying and are not queued.
     */
    fun getChatMessage(currentGuid:String, friendId:String?, queryTimeIn:String?, isGroup:Boolean, isTop:Boolean){
        if(loadingChatMessage){
            return
        }
        // Set before launching, so a second call made right after this one is rejected. It must be
        // set back to false after each load, or later calls will never load anything.
        loadingChatMessage = true
        //若是null，则获取当前时间，以便查询受影响消息，大于此时间的不查询出来
        val queryTime = queryTimeIn?: CommonUtil.getNowTime("yyyyMMddHHmmss")
        viewModelScope.launch(Dispatchers.IO) {
            getChatMessageWork(this@ChatViewModel,isGroup,isTop,friendId,queryTime,currentGuid)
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
        // With no logged-in uid, nothing is launched and chatSessions is not updated. The other
        // uid-guarded calls below drop the request the same way.
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO){
                getChatSessionWork(uid, this@ChatViewModel)
            }
        }
    }

    fun updateSessionTime(id: String,setTopTime:Long){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                updateSessionTimeWork(uid,this@ChatViewModel,id, setTopTime)
            }
        }
    }

    fun updateSessionName(id:String,name:String){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                updateSessionNameWork(uid,this@ChatViewModel,id, name)
            }
        }
    }

    fun updateDisturb(id: String,isDisturb:Int,isGroup: Boolean){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                updateDisturbWork(uid,this@ChatViewModel,isGroup,id, isDisturb)
            }
        }
    }

    fun getChatMessageByIdForUpdate(id: String,ftpName: String){
        viewModelScope.launch(Dispatchers.IO) {
            getChatMessageByIdForUpdateWork(this@ChatViewModel,id,ftpName)
        }
    }

    fun getSettingDetailById(id: String){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                getSettingDetailByIdWork(uid,this@ChatViewModel,id)
            }
        }
    }

    fun getMsgNotifySettingById(id: String){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                getMsgNotifySettingByIdWork(uid,this@ChatViewModel,id)
            }
        }
    }


    fun addSettingDetail(settingDetail:SettingDetail){
        viewModelScope.launch(Dispatchers.IO) {
            addSettingDetailWork(settingDetail)
        }
    }



     fun modifyGroupInfo(map: MutableMap<String, String>){
        // Unlike most calls here, no dispatcher is given, so this starts on viewModelScope's
        // default main dispatcher. Any blocking work must switch threads itself.
        viewModelScope.launch() {
            modifyGroupInfoWork(this@ChatViewModel,map)
        }
    }



    fun deleteChatRecord(friendId:String,isGroup:Boolean){
        // Starts on the main dispatcher, as in modifyGroupInfo.
        viewModelScope.launch() {
            deleteChatRecordWork(this@ChatViewModel,friendId,isGroup)
        }
    }

    fun deleteSessionRecord(friendId:String){
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                deleteSessionRecordWork(uid,this@ChatViewModel,friendId)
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
                deleteChatRecordsWork(uid,this@ChatViewModel,msgGuid,isGroup,friendUid)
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
            convertAudioToTextByMsgWork(this@ChatViewModel, chatMsg, isBottom)
        }
    }

    fun sendMsgRead(receiveUid:String,groupUid:String,isGroup:Boolean){
        // Starts on the main dispatcher, as in modifyGroupInfo.
        viewModelScope.launch() {
            sendMsgReadWork(isGroup,receiveUid,groupUid)
        }
    }

    fun getUnReadUserByMsgId(msgId:String){
        viewModelScope.launch(Dispatchers.IO) {
            getUnReadUserByMsgIdWork(this@ChatViewModel,msgId)
        }
    }
}
