/*
 * Sends chat messages through MyApp.chatServer, uploads media files one at a time, downloads files
 * with OkHttp, and builds outgoing ChatMessage objects. An upload chain starts in uploadMedia and
 * runs through checkUploadQueue. Each pass takes one queued file, posts it to the server and
 * stores the returned server file name on the message row. It then sends the reloaded message,
 * posts an UploadChatMsgEvent and calls checkUploadQueue again until the queue is empty. Both
 * download methods first write to a ".temp" sibling of the target and rename it when the stream
 * ends. They share downloadList to turn away a URL that is already downloading.
 */
package com.zenvatro.kschat.request

import android.content.Context
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.JLogI
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.UploadChatMsgEvent
import com.zenvatro.kschat.randomUUid
import com.zenvatro.kschat.requestCommonService
import com.zenvatro.kschat.socket.dto.MessageDto
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.util.CommonUtil
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus

/**
 * Shared through getInstance; the upload flag, upload queue and download list live on this one
 * instance, so every caller must share it.
 */
class CoreChatManager : RestHelper {

    /**
     * When true, both download methods return at once without starting anything; each download
     * sets it back to false when it finishes or fails.
     */
    var isDownloading = false

    /**
     * True while an upload chain is running; only checkUploadQueue clears it, when it finds the
     * queue empty.
     */
    var uploading = false

    /**
     * Links a chat message id to its local file; after upload the id selects the database row
     * whose ftpName is updated.
     */
    data class UploadFileChatMsg(val id: String, val file: File) : Serializable

    /**
     * URLs being downloaded right now; the list is synchronized because the caller's thread adds
     * entries and IO or main coroutines remove them.
     */
    val downloadList: MutableList<String> by lazy {
        Collections.synchronizedList(ArrayList())
    }

    /**
     * FIFO of uploads waiting to start; it is unbounded, so offer always succeeds.
     */
    val uploadList: LinkedBlockingQueue<UploadFileChatMsg> by lazy {
        LinkedBlockingQueue()
    }

    companion object {
        private var coreChatManager : CoreChatManager? = null
        /**
         * Creates the instance on the first call and returns that same object on later calls.
         */
        fun getInstance() : CoreChatManager {
            if(coreChatManager == null) {
                coreChatManager = CoreChatManager()
            }

            return coreChatManager!!
        }
    }

    /**
     * Returns at once; on an IO coroutine it stores the message in MyApp, copies its fields plus
     * the current user's identity into a MessageDto, and sends it.
     */
    fun sendMsg(chatMessage: ChatMessage) {
        GlobalScope.launch(Dispatchers.IO) {
            MyApp.addChatMessage(chatMessage)
            val sendDto = MessageDto()
            //发送消息id
            sendDto.guid = chatMessage.id
            //发送者取当前用户
            sendDto.sendname = MyApp.userInfo?.loginName
            sendDto.sendnc = MyApp.userInfo?.name
            sendDto.receiveUid = chatMessage.receivename //接收者或会话id
            sendDto.msg = chatMessage.message
            sendDto.rectime = chatMessage.receiveTime
            sendDto.sendPic = MyApp.userInfo?.pic
            sendDto.sendUid = MyApp.userInfo?.uid
            sendDto.quote = chatMessage.quote
            sendDto.atguid = chatMessage.atguid
            sendDto.majorDeptName = chatMessage.majorDeptName
            sendDto.majorDeptName2 = chatMessage.majorDeptName2
            sendDto.receiveName = chatMessage.sessionName //接收者中文名或会话id，在群聊时为群名称
            sendDto.receivePic = chatMessage.groupPhotoUrl
            sendDto.msgType = chatMessage.messageType
            sendDto.imageScale = chatMessage.imageScale
            sendDto.locdes =
                chatMessage.locdes
            sendDto.lonlat =
                chatMessage.lonlat
            sendDto.ftpname = chatMessage.ftpName
            sendDto.thumName = chatMessage.thumName
            sendDto.filesize = chatMessage.fileSize
            // The second argument is true only when the message has a non-empty groupId, which
            // marks a group message.
            MyApp.chatServer?.sendMsg(sendDto, !chatMessage.groupId.isNullOrEmpty())
        }
    }

    /**
     * Synchronized with checkUploadQueue, so checking the flag and starting a chain cannot
     * interleave. Example: two quick calls; the first starts a chain and sets uploading, the
     * second only enqueues, and the running chain picks up its file next.
     */
    @Synchronized
    fun uploadMedia(id: String, file: File) {
        uploadList.offer(UploadFileChatMsg(id, file))
        if (!uploading) {
            checkUploadQueue()
        }
    }

    /**
     * Takes one item per call and calls itself again when that upload ends, so uploads run
     * strictly in order. The upload itself runs on IO, outside the lock.
     */
    @Synchronized
    fun checkUploadQueue() {
        if (uploadList.isNotEmpty()) {
            uploading = true
            val uploadFileChat = uploadList.poll()
            GlobalScope.launch(Dispatchers.IO) {
                JLogI("CoreChatManager", "start upload ${uploadFileChat.file}")
                val fileBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                fileBody.addFormDataPart(
                    "file",
                    uploadFileChat.file.name,
                    uploadFileChat.file.asRequestBody("multipart/form-data".toMediaType())
                )
                val result = requestCommonService {
                    // Any path containing ".mp4", such as a video ending in .mp4, goes to
                    // uploadFileVideo; every other file, e.g. a .jpg, goes to uploadFile.
                    if(uploadFileChat.file.path.contains(".mp4")) {
                        requestMain.uploadFileVideo(fileBody.build())
                    } else {
                        requestMain.uploadFile(fileBody.build())
                    }
                }

                //上传附件成功后回调
                if (result.isRequestSuccess()) {
                    // result.data is the file name on the server. The count is 0 when no row has
                    // this id or the database is missing, and then nothing is sent.
                    val updateCount = MyApp.chatDB?.chatDao()
                        ?.updateChatMessageFtpName(uploadFileChat.id, result.data.toString()) ?: 0
                    if (updateCount > 0) {
                        // The message is reloaded after the update, so the DTO and the event below
                        // carry the new server file name.
                        val msg =
                            MyApp.chatDB?.chatDao()?.getChatMessageById(uploadFileChat.id)
                        if (msg != null) {
                            val sendDto = MessageDto()
                            //发送者取当前用户
                            sendDto.sendname = MyApp.userInfo?.loginName
                            sendDto.sendnc = msg.sendnc
                            sendDto.receiveUid = msg.receivename
                            sendDto.guid = msg.id
                            sendDto.ftpname = result.data.toString() //保存在服务器上的文件名称
                            sendDto.filesize = msg.fileSize
                            sendDto.rectime = msg.receiveTime
                            sendDto.imageScale =
                                msg.imageScale
                            sendDto.sendPic = MyApp.userInfo?.pic
                            sendDto.sendUid = MyApp.userInfo?.uid
                            sendDto.thumName = msg.thumName
                            sendDto.atguid = msg.atguid
                            sendDto.majorDeptName = msg.majorDeptName
                            sendDto.majorDeptName2 = msg.majorDeptName2
                            sendDto.msg = msg.message
                            sendDto.receiveName =
                                msg.sessionName //接收者中文名或会话id，在群聊时为群名称
                            // Group messages send the group photo; one-to-one messages send the
                            // friend's head picture.
                            sendDto.receivePic = if (!msg.groupId.isNullOrEmpty())
                                msg.groupPhotoUrl
                            else
                                msg.headPic //接收者头像，在群聊时为群头像
                            sendDto.msgType = msg.messageType
                            MyApp.chatServer?.sendMsg(sendDto, !msg.groupId.isNullOrEmpty())
                            EventBus.getDefault()
                                .post(UploadChatMsgEvent(msg.id, msg.ftpName))
                        }
                    }
                }
                JLogI("CoreChatManager", "end upload ${uploadFileChat.file}")
                // Runs after success and after a rejected upload alike, so one failed file does
                // not stall the rest of the queue.
                checkUploadQueue()
            }
        } else {
            // Lets the next uploadMedia call start a new chain.
            uploading = false
        }
    }

    /**
     * Returns at once and reports through callbacks. A URL already in downloadList is dropped
     * silently, and no callback fires for it.
     */
    fun downloadFileByOkhttp(
        context: Context?, url: String, destFile: File, onProgress: ((Int) -> Unit)? = null,
        onComplete: ((String) -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        if (isDownloading) return
        if (downloadList.contains(url)) return
        downloadList.add(url)
        GlobalScope.launch(Dispatchers.IO) {
            try {
                var totalBytesRead = 0
                // For a target like photo.jpg the bytes go to photo.jpg.temp; an old temp file is
                // deleted so stale bytes are not mixed in.
                val file = File("${destFile.path}.temp")
                if(file.exists()) {
                    file.delete()
                }
                val client = OkHttpClient()
                // Asking for identity encoding makes the server send the body uncompressed, so the
                // bytes read can be compared with contentLength for the percentage.
                val request = Request.Builder()
                        .url(url)
                        .header(
                                "Accept-Encoding",
                                "identity"
                        )
                        .build()

                client.newCall(request).execute().use { response ->
                    // An error status fails the download, so its body is never saved as the file.
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val filesize = response.body?.contentLength()
                    val input =  response.body?.byteStream()
                    if(input != null) {
                        file.outputStream().use { output ->
                            val buffer = ByteArray(2048)
                            var bytesRead = input.read(buffer)
                            totalBytesRead += bytesRead
                            while (bytesRead != -1) {
                                output.write(buffer, 0, bytesRead)
                                bytesRead = input.read(buffer)
                                if (bytesRead != -1) totalBytesRead += bytesRead
                                input.JLogI("progress:$totalBytesRead/$filesize")
                                // The coroutine switches to the main thread once per chunk of up
                                // to 2048 bytes so the progress callback can touch UI.
                                withContext(Dispatchers.Main) {
                                    // Percent of bytes read so far, e.g. 1024 of 4096 bytes gives 25.
                                    // Called on the main thread; not called when the length is unknown (-1).
                                    if (filesize!! > 0) onProgress?.invoke(((totalBytesRead.toFloat() / filesize) * 100).toInt())
                                }
                            }
                        }
                    }
                }
                // The file appears under destFile only after the stream has been read to the end
                // and the output closed.
                file.renameTo(destFile)
                // onComplete gets destFile's path on the main thread, and the URL is then freed
                // for a later download.
                withContext(Dispatchers.Main) {
                    onComplete?.invoke(destFile.path)
                    isDownloading = false
                    downloadList.remove(url)
                }
            } catch (e: Exception) {
                // Any exception, including the HTTP status check, ends up here. onFail runs on the
                // IO thread, while the toast is posted to the main thread.
                downloadList.remove(url)
                onFail?.invoke()
                isDownloading = false
                withContext(Dispatchers.Main) {
                    context?.toast("下载失败")
                }
                e.printStackTrace()
            }
        }
    }

    /**
     * Blocking version of downloadFileByOkhttp with no progress reporting. It returns false when
     * the download is refused or fails, and true after the rename. Android forbids network calls
     * on the main thread, so callers must use a background thread.
     */
    fun downloadFileByOkhttpSync(url: String, destFile: File): Boolean {
        if (isDownloading) return false
        if (downloadList.contains(url)) return false
       return try {
            var totalBytesRead = 0
            val file = File("${destFile.path}.temp")
            if(file.exists()) {
                file.delete()
            }
            // The URL is added inside the try, so the catch always removes it again on failure.
            downloadList.add(url)
            val client = OkHttpClient()
            val request = Request.Builder()
                    .url(url)
                    .header(
                            "Accept-Encoding",
                            "identity"
                    )
                    .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val filesize = response.body?.contentLength()
                val input = response.body?.byteStream()
                if (input != null) {
                    file.outputStream().use { output ->
                        val buffer = ByteArray(2048)
                        var bytesRead = input.read(buffer)
                        totalBytesRead += bytesRead
                        while (bytesRead != -1) {
                            output.write(buffer, 0, bytesRead)
                            bytesRead = input.read(buffer)
                            if (bytesRead != -1) totalBytesRead += bytesRead
                            input.JLogI("progress:$totalBytesRead/$filesize")
                        }
                    }
                }
            }
            file.renameTo(destFile)
            isDownloading = false
            downloadList.remove(url)
            true
        } catch (e: Exception) {
            downloadList.remove(url)
            isDownloading = false
            e.printStackTrace()
            false
        }
    }

    /**
     * Fills in defaults from the current user and the friend, then runs dsl last, so the caller
     * can override any of them, such as the default messageType 0.
     */
    fun createChatBody(friendInfo: FriendInfo, isGroup: Boolean, dsl: ChatMessage.() -> Unit): ChatMessage {
        val message = ChatMessage()
        message.id = randomUUid()
        message.chaterId = friendInfo.friendUid
        message.photoUrl = MyApp.userInfo?.pic //头像，这是消息发送者的头像
        message.majorDeptName = MyApp.userInfo?.majorOrgName
        message.majorDeptName2 = MyApp.userInfo?.majorDeptName //单位名称
        message.sendUserId = MyApp.userInfo?.uid //发送者sendUid
        message.sendnc = MyApp.userInfo?.name //中文名
        message.receivename = friendInfo.friendUid //接收者或会话id
        // A 14-digit local timestamp: year, month, day, hour, minute, second.
        message.receiveTime = CommonUtil.getCurrentTimeFomat("yyyyMMddHHmmss") //消息接收时间
        message.isRead = true
        message.messageType = 0
        message.headPic = friendInfo.friendPic //好友头像
        message.groupPhotoUrl = friendInfo.friendPic //群图标
        message.userId = MyApp.userInfo?.uid
        message.sessionName = friendInfo.friendName
        // groupId is set only for groups; sendMsg and the upload path test whether it is empty to
        // choose group delivery.
        if(isGroup) {
            message.groupId = friendInfo.friendUid
        }

        dsl(message)
        return message
    }

}
