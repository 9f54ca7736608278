/*
 * Calls sendMedia like SendVideoMsgSuccess, but passes null where that class passes the upload
 * result.
 */
package com.zenvatro.kschat.ui

import java.io.File

class SendVideoMsgWithoutResult(private val activity: ChatActivity
                                , private val videoFilePath: String
                                , private val thumScale: String?) {
    fun run(){
        activity.sendMedia(File(videoFilePath), 3, null, thumScale)
    }
}
