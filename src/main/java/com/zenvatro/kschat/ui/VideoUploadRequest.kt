/*
 * Builds the multipart body only when run is called, then uploads it through requestMain.
 */
package com.zenvatro.kschat.ui

import okhttp3.MultipartBody

class VideoUploadRequest(private val activity: ChatActivity, private val builder: MultipartBody.Builder) {
    suspend fun run() =  activity.requestMain.uploadFile(builder.build())
}
