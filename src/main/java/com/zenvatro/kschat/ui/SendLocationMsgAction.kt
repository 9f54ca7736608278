/*
 * Uploads a location thumbnail file as a multipart form through requestCommonService on the given
 * scope. Only if the upload succeeds does it build a location chat message that carries the name
 * the server returned, send it, and append it to the activity's record list. Building, sending and
 * the adapter update run on the main dispatcher because they touch the list and scroll position.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.request.CoreChatManager
import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

internal class SendLocationMsgAction(private val activity: ChatActivity
                                     , private val thumPath: String?
                                     , private val jwd: String?
                                     , private val locDesc: String?) {
    suspend fun run(scope: CoroutineScope){
        // With no thumbnail path, nothing is uploaded or sent and the call simply returns.
        if(thumPath==null){
            return
        }
        val file = File(thumPath)//获取文件
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val requestBody: RequestBody = file.asRequestBody(
            "multipart/form-data".toMediaType())
        // The part is named file and keeps the file's own name.
        builder.addFormDataPart("file", file.name, requestBody)
        val result = scope.requestCommonService {
            activity.requestMain.uploadFile(builder.build())
        }
        // A failed upload creates no message and shows no error here.
        if(result.isRequestSuccess()){
            withContext(Dispatchers.Main){
                val chatMessage =  CoreChatManager.getInstance().createChatBody(
                    activity.friendInfo!!, activity.isGroup
                ) {
                    this.messageType = MessageType.MESSAGE_TYPE_LOCATION
                    this.message = MessageType.getTypeDesc(this.messageType)
                    this.lonlat = jwd
                    this.locdes = locDesc
                    // The cast fails with an exception if the result data is null or not a String.
                    this.ftpName = result.data as String
                }
                CoreChatManager.getInstance().sendMsg(chatMessage)
                activity.mRecordAdapter.addData( chatMessage.convertMessagePojoByUnReadCnt(activity.mRecordAdapter.nameList.size))
                activity.scrollToBottom()
            }
        }
    }
}
