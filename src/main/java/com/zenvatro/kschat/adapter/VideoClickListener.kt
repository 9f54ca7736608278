/*
 * Handles a tap on a video message. It first requests both storage permissions and, only when
 * every one is granted, plays the video in ShowVideoActivity. The local path is tried first, then
 * the download path. If neither exists, the message's ftpName is downloaded and the path from the
 * completion callback is played. The two file names come from whoever builds the listener, so this
 * class only checks them and never derives them.
 */
package com.zenvatro.kschat.adapter

import android.content.Intent
import android.widget.RelativeLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.request.CoreChatManager
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.ui.ShowVideoActivity
import java.io.File

internal class VideoClickListener(
    private val adapter: ChatRecordAdapter,
    private val localFileName: String,
    private val downLoadFileName: String,
    private val source: ChatMessage,
    private val holder: ChatRecordAdapter.ChatHolder
) : Function1<RelativeLayout, Unit> {
    override fun invoke(it: RelativeLayout) {
        // Permissions are requested on every tap. Denial has no handler here, so a refusal leaves
        // the tap with no visible effect.
        XXPermissions.with(adapter.ctx)
            .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: MutableList<String>?, allGranted: Boolean) {


                    // A partial grant ends the call without playing or downloading anything.
                    if (allGranted) {
                        // An existing file needs no network access; its path goes to the activity
                        // under SHOW_VIDEO_PATH.
                        if (File(localFileName).exists()) {

                            val intent = Intent(adapter.ctx, ShowVideoActivity::class.java)
                            fillIntentArguments(intent,
                                arrayOf<Pair<String, Any?>>(ShowVideoActivity.SHOW_VIDEO_PATH to localFileName)
                            )
                            adapter.ctx.startActivity(intent)

                        } else if (File(downLoadFileName).exists()) {

                            val intent = Intent(adapter.ctx, ShowVideoActivity::class.java)
                            fillIntentArguments(intent,
                                arrayOf<Pair<String, Any?>>(ShowVideoActivity.SHOW_VIDEO_PATH to downLoadFileName)
                            )
                            adapter.ctx.startActivity(intent)
                        } else {

                            // Downloads ftpName into downLoadFileName, so ftpName must be non-null
                            // here. After the download, a later click finds the file at the second
                            // check. Progress goes to the thumbnail view that shows this message
                            // now, if any, not to a holder the list has since recycled.
                            CoreChatManager.getInstance().downloadFileByOkhttp(
                                adapter.ctx,
                                source.ftpName!!, File(downLoadFileName),

                                { progress ->


                                    adapter.timerMap[source.id]?.setProgress(progress)
                                },
                                { path ->


                                    val intent = Intent(adapter.ctx, ShowVideoActivity::class.java)
                                    // The activity starts from the completion callback with the
                                    // path the download reports, so playback waits for the whole
                                    // file.
                                    fillIntentArguments(intent,
                                        arrayOf<Pair<String, Any?>>(ShowVideoActivity.SHOW_VIDEO_PATH to path)
                                    )
                                    adapter.ctx.startActivity(intent)
                                })

                        }
                    }

                }


            })
    }
}
