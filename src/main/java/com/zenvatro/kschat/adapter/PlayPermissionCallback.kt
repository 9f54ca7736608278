/*
 * Plays a voice message once the permission request succeeds in full. It reads the file names and
 * message from the VoiceClickListener it is given, and plays the first of the local or download
 * paths that exists. Otherwise it downloads ftpName into the download path and plays the path the
 * download reports.
 */
package com.zenvatro.kschat.adapter

import com.hjq.permissions.OnPermissionCallback
import com.zenvatro.kschat.request.CoreChatManager
import java.io.File

internal class PlayPermissionCallback(
    private val voiceClick: VoiceClickListener,
    private val play: (String) -> Unit
) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>?, allGranted: Boolean) {
        // A partial grant ends the call without playing anything.
        if (allGranted) {
            if (File(voiceClick.localFileName).exists()) {

                play.invoke(voiceClick.localFileName)

            } else if (File(voiceClick.downLoadFileName).exists()) {

                play.invoke(voiceClick.downLoadFileName)

            } else {
                // ftpName must be non-null here, or the forced read throws.
                CoreChatManager.getInstance().downloadFileByOkhttp(
                    voiceClick.adapter.ctx,
                    voiceClick.source.ftpName!!, File(voiceClick.downLoadFileName), null,
                    { path ->

                        play.invoke(path)
                    })
            }
        }
    }
}
