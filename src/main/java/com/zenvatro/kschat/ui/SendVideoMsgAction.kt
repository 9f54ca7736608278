/*
 * Sends a recorded video as a chat message after first uploading its thumbnail. run builds a
 * multipart form holding the thumbnail file and uploads it through requestCommonService and
 * VideoUploadRequest. Then, on the main thread, it passes the upload result to
 * SendVideoMsgSuccess. If there is no thumbnail path or the upload fails, it falls back to
 * SendVideoMsgWithoutResult. Both paths pass videoFilePath and thumScale on unchanged; the video
 * file itself is not uploaded here.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.JKRestResult
import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

internal class SendVideoMsgAction(
    private val activity: ChatActivity,
    private val thumPath: String?,
    private val videoFilePath: String,
    private val thumScale: String?
) {
    suspend fun run(scope: CoroutineScope) {

        // Without a thumbnail path nothing is uploaded, and the failure callback runs on the main
        // thread.
        if (thumPath == null) {
            withContext(Dispatchers.Main) { reportVideoSendFailure(this@SendVideoMsgAction) }
            // The early return matters: the code below builds a File from thumPath, which needs a
            // non-null path.
            return
        }
        val builder: MultipartBody.Builder =
            MultipartBody.Builder().setType(MultipartBody.FORM)
        //上传缩略图
        val file = File(thumPath)
        // The whole file is streamed as the part body, labelled with the generic
        // multipart/form-data type rather than an image type.
        val requestBody = file.asRequestBody("multipart/form-data".toMediaType())
        // The thumbnail goes in form field "file", under its name on disk.
        builder.addFormDataPart("file", file.name, requestBody)

        val uploadResult = scope.requestCommonService {
            uploadVideoThumb(builder)
        }
        // Only a successful result reaches onVideoThumbUploaded; any other result sends the video
        // without a thumbnail, as when there is none.
        if (uploadResult.isRequestSuccess()) {
            //缩略图上传成功
            withContext(Dispatchers.Main) { onVideoThumbUploaded(uploadResult) }
        } else {
            withContext(Dispatchers.Main) { reportVideoSendFailure(this@SendVideoMsgAction) }
        }
    }

    // Without an uploaded thumbnail the video is still sent, only without a thumbnail URL.
    private fun reportVideoSendFailure(coroutine: SendVideoMsgAction) =
        SendVideoMsgWithoutResult(coroutine.activity, coroutine.videoFilePath, coroutine.thumScale).run()
    private suspend fun uploadVideoThumb(builder: MultipartBody.Builder) = VideoUploadRequest(activity, builder).run()
    private fun onVideoThumbUploaded(result: JKRestResult<String>) = SendVideoMsgSuccess(activity, videoFilePath, thumScale, result).run()
}
