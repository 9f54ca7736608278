package com.zenvatro.kschat.adapter

import com.hjq.permissions.OnPermissionCallback
import com.zenvatro.kschat.request.CoreChatManager
import java.io.File

/**
 * Plays a voice message once all requested permissions are granted. It prefers localFileName, then
 * downLoadFileName. Otherwise it downloads ftpName into downLoadFileName and plays the returned
 * path, so ftpName must be non-null.
 */
internal class PlayPermissionCallback(
    private val scope: VoiceClickListener,
    private val play: (String) -> Unit
) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>?, allGranted: Boolean) {
        if (allGranted) {
            if (File(scope.localFileName).exists()) {

                play.invoke(scope.localFileName)

            } else if (File(scope.downLoadFileName).exists()) {

                play.invoke(scope.downLoadFileName)

            } else {
                CoreChatManager.getInstance().downloadFileByOkhttp(
                    scope.adapter.ctx,
                    scope.source.ftpName!!, File(scope.downLoadFileName), null,
                    { path ->

                        play.invoke(path)
                    })
            }
        }
    }
}
