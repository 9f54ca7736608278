/*
 * Transcribes a voice chat message into text. It finds the audio file locally or downloads it,
 * uploads it as a multipart form via model.requestMain, then saves the first returned string as
 * audioText in the chat database and publishes the message on the main thread.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.request.CoreChatManager
import com.zenvatro.kschat.requestCommonService
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.util.CommonUtil

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * 将音频转为文字
 */
suspend fun convertAudioToTextByMsg(
        scope:CoroutineScope,
        model: ChatViewModel,
        chatMsg: ChatMessage,
        isBottom: Boolean){
    // When realName is null this path equals tempFtpPath, so the second branch only matters when
    // realName is set but that file is missing.
    val filePath = chatMsg.realName ?: (CommonUtil.tempAudioDir + CommonUtil.subFileName(chatMsg.ftpName))
    val tempFtpPath=CommonUtil.tempAudioDir + CommonUtil.subFileName(chatMsg.ftpName)
    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
    if (File(filePath).exists()) {
        val file = File(filePath)
        val requestBody = file.asRequestBody("multipart/form-data".toMediaType())
        builder.addFormDataPart("file", file.name, requestBody)
    } else if (File(tempFtpPath).exists()) {
        val file = File(tempFtpPath)
        val requestBody = file.asRequestBody("multipart/form-data".toMediaType())
        builder.addFormDataPart("file", file.name, requestBody)
    } else {
        // 本地没有音频文件时先下载
        val destFile = File(tempFtpPath)
        // ftpName must be non-null here; if the download fails, no file part is added to the form.
        if (CoreChatManager.getInstance().downloadFileByOkhttpSync(chatMsg.ftpName!!, destFile)) {
            val requestBody = destFile.asRequestBody("multipart/form-data".toMediaType())
            builder.addFormDataPart("file", destFile.name, requestBody)
        }
    }
    val result = scope.requestCommonService {
        model.requestMain.uploadAudioFile(builder.build())
    }
    // Only the first returned string is kept; a failed or empty result leaves the message and
    // LiveData untouched.
    if (result.isRequestSuccess() && !result.data.isNullOrEmpty()) {
        chatMsg.audioText = result.data?.get(0) ?: ""
        MyApp.chatDB?.chatDao()?.updateMessage(chatMsg)
        withContext(Dispatchers.Main) {
            model.updateAudioTextChatMessage.value = chatMsg
            // The completion flag is set only for isBottom calls, after the updated message has
            // been posted.
            if (isBottom)
            model.updateAudioTextChatMessageComplete.value = true
        }
    }
}
