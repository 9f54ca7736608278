/*
 * Sends the video through the activity's sendMedia and passes the upload result's data as the
 * third argument.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.JKRestResult
import java.io.File

class SendVideoMsgSuccess(private val activity: ChatActivity
                          , private val videoFilePath: String
                          , private val thumScale: String?
                          , private val result: JKRestResult<String>) {
    fun run(){
        // Casting result.data throws on a null payload before sendMedia runs.
        activity.sendMedia(File(videoFilePath), 3, result.data as String, thumScale)
    }
}
