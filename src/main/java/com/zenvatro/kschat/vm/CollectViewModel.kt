/*
 * Saves, lists and deletes a user's collected chat content through a REST service, and passes the
 * results to observers through LiveData. addCollectData turns one or more chat messages into a
 * CollectItemData payload, writes it as JSON with Gson and posts it. getCollectList fetches saved
 * entries, and delCollectList removes one entry by its uid. Each request runs in viewModelScope,
 * so results reach the LiveData fields only while the view model is alive. Failed adds and deletes
 * are reported through errorRequestError.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.zenvatro.kschat.CollectChatMessage
import com.zenvatro.kschat.CollectItemData
import com.zenvatro.kschat.CollectMsgType
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.requestCommonService
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.util.CommonUtil

import kotlinx.coroutines.launch

import okhttp3.RequestBody.Companion.toRequestBody

class CollectViewModel : BaseViewModel(),RestHelper{
    /**
     * Set to true after each successful add and never reset to false here, so observers only ever
     * get success signals.
     */
    val collectState:MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    /**
     * Replaced with the server's list on each successful fetch; a failed fetch keeps the old value
     * and reports nothing.
     */
    val collectList:MutableLiveData<List<CollectItemData>> by lazy {
        MutableLiveData()
    }
    /**
     * Receives the item whose delete succeeded, so the UI can drop it from its list without
     * fetching again.
     */
    val deleteCollectData:MutableLiveData<CollectItemData> by lazy {
        MutableLiveData()
    }
    /**
     * 添加收藏
     */
    fun addCollectData(friendId:String,friendName:String?,chatMessages:List<ChatMessage>){
        viewModelScope.launch {
            // More than one message is always stored as a record; a single message is classified
            // by its type. For example, one image gives COLLECT_TYPE_PIC_VIDEO and one text
            // message gives COLLECT_TYPE_RECORD. An empty list fails at chatMessages[0] inside the
            // coroutine.
            var resultType: Int = if (chatMessages.size > 1) CollectMsgType.COLLECT_TYPE_RECORD else {
                // 检查处理是图片类型还是文件类型
                when (chatMessages[0].messageType) {
                    MessageType.MESSAGE_TYPE_FILE -> CollectMsgType.COLLECT_TYPE_FILE
                    MessageType.MESSAGE_TYPE_VIDEO, MessageType.MESSAGE_TYPE_IMAGE -> CollectMsgType.COLLECT_TYPE_PIC_VIDEO
                    else -> CollectMsgType.COLLECT_TYPE_RECORD
                }
            }
            val collectChatMessages = mutableListOf<CollectChatMessage>()
            chatMessages.forEach {
                when(it.messageType){
                    // 位置消息收藏其位置描述
                    MessageType.MESSAGE_TYPE_LOCATION ->{
                        // Location messages store locdes in the content slot where other types
                        // store message. For every type, receiveTime is converted from
                        // yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss for display.
                        collectChatMessages.add( CollectChatMessage(it.messageType.toString(),it.sendUserId,it.locdes,it.thumName,it.imageScale,

                            CommonUtil.convertTimeFormatToFormat(
                                it.receiveTime,
                                "yyyyMMddHHmmss",
                                "yyyy-MM-dd HH:mm:ss"
                            ),it.lonlat,it.fileSize.toString(),it.sendnc,it.headPic,it.ftpName))
                    }
                    MessageType.MESSAGE_TYPE_TEXT ->{
                        collectChatMessages.add( CollectChatMessage(it.messageType.toString(),it.sendUserId,it.message,it.thumName,it.imageScale,

                            CommonUtil.convertTimeFormatToFormat(
                                it.receiveTime,
                                "yyyyMMddHHmmss",
                                "yyyy-MM-dd HH:mm:ss"
                            ),it.lonlat,it.fileSize.toString(),it.sendnc,it.headPic,it.ftpName))
                    }
                    else ->{
                        collectChatMessages.add( CollectChatMessage(it.messageType.toString(),it.sendUserId,it.message,it.thumName,it.imageScale,

                            CommonUtil.convertTimeFormatToFormat(
                                it.receiveTime,
                                "yyyyMMddHHmmss",
                                "yyyy-MM-dd HH:mm:ss"
                            ),it.lonlat,it.fileSize.toString(),it.sendnc,it.headPic,it.ftpName))
                    }
                }


            }
            // 单条类型 7 的消息本身就是一条收藏数据，直接重新提交
            if(resultType==CollectMsgType.COLLECT_TYPE_RECORD && chatMessages.size==1 && chatMessages[0].messageType==MessageType.MESSAGE_TYPE_CHATRECORD){
                // The single message's body is parsed as an existing CollectItemData and posted as
                // it is, so its stored friend, type and content are kept. The friendId and
                // friendName passed in are not applied on this path.
                var collectData = Gson().fromJson(chatMessages[0].message, CollectItemData::class.java)

                val result =  requestCommonService {
                    val postData= Gson().toJson(collectData)
                    val requestBody=   postData.toRequestBody(jsonMediaType)
                    requestMain.addCollect(requestBody)
                }
                if (result.isRequestSuccess()) {
                    collectState.value = true
                }else{
                    errorRequestError(result.msg.toString())
                }
            }else{
                //构建一个新的单子  因为要在保存发布区分数据类型
                val result =  requestCommonService {
                    // Builds a new entry: the id and the sixth field are left null, the owner
                    // comes from MyApp.userInfo and may be null, and the type is the resultType
                    // chosen above.
                    val  collectData = CollectItemData(
                        null,
                        MyApp.userInfo?.uid,
                        friendId,
                        friendName,
                        resultType,
                        null,
                        collectChatMessages
                    )
                    val postData= Gson().toJson(collectData)
                    val requestBody=   postData.toRequestBody(jsonMediaType)
                    requestMain.addCollect(requestBody)
                }
                if (result.isRequestSuccess()) {
                    collectState.value = true
                }else{
                    errorRequestError(result.msg.toString())
                }

            }

        }

    }
    //获取收藏列表
    fun getCollectList(type:Int?=null){
        viewModelScope.launch {
            // Only a successful result updates collectList; unlike add and delete, a failure is
            // not reported through errorRequestError.
            val result = requestCommonService<List<CollectItemData>> {
                requestMain.getMyCollect(type)
            }
            if (result.isRequestSuccess()) {
                collectList.value=   result.data
            }
        }
    }
    //删除收藏列表
    fun delCollectList(collectItemData: CollectItemData){
        // Items without a uid are skipped silently: no request is sent, no LiveData is updated and
        // no error is raised.
        collectItemData.uid?.let {id->
            viewModelScope.launch {
                val result = requestCommonService {
                    requestMain.deleteCollect(id)
                }
                if (result.isRequestSuccess()) {
                    // Posts the caller's own object rather than data from the response, so
                    // observers can match it against the items they hold.
                    deleteCollectData.value=   collectItemData
                }else{
                    errorRequestError(result.msg.toString())
                }
            }
        }

    }
}
