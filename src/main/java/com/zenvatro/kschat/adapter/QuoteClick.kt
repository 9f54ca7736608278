/*
 * Handles a tap on the quoted-message block of a chat row by acting on the quoted message's type.
 * Images open in the image browser. Videos play in ShowVideoActivity after both storage
 * permissions are granted. Files open through QbSdk.openFileReader. Locations open NavMapActivity.
 * Videos and files use a copy on disk when one exists; otherwise they download the quote url first
 * and act on the result from the download's completion callback. A null quoteInfoData, or any
 * other message type, does nothing.
 */
package com.zenvatro.kschat.adapter

import android.content.Intent
import android.widget.LinearLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.request.CoreChatManager
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.ui.NavMapActivity
import com.zenvatro.kschat.ui.ShowVideoActivity
import com.zenvatro.kschat.util.CommonUtil
import com.tencent.smtt.sdk.QbSdk
import java.io.File

internal class QuoteClick(
    private val adapter: ChatRecordAdapter,
    private val source: ChatMessage,
    private val holder: ChatRecordAdapter.ChatHolder
) : Function1<LinearLayout, Unit> {
    override fun invoke(it: LinearLayout) {


        val quoteInfo = source.quoteInfoData
        // Inside apply, msgType, url, latlon and msg below refer to the quote's fields, not the
        // outer message's. This holds even inside the anonymous permission callback.
        quoteInfo?.apply {
            when (msgType) {
                MessageType.MESSAGE_TYPE_IMAGE -> {
                    // A null url opens nothing; otherwise the browser gets a one-item list and
                    // starts at index 0.
                    url?.apply {
                        CommonUtil.imageBrower(
                            adapter.ctx,
                            0,
                            listOf(this)
                        )
                    }
                }
                MessageType.MESSAGE_TYPE_VIDEO -> {

                    // Both storage permissions are requested on every tap. The video is handled
                    // only in onGranted, and denial has no handler here, so a refusal leaves the
                    // tap without effect.
                    XXPermissions.with(adapter.ctx)
                        .permission(
                            Permission.WRITE_EXTERNAL_STORAGE,
                            Permission.READ_EXTERNAL_STORAGE
                        )
                        .request(object : OnPermissionCallback {

                            override fun onGranted(
                                permissions: MutableList<String>?,
                                allGranted: Boolean
                            ) {

                                // A partial grant ends the call without playing or downloading.
                                if (allGranted) {
                                    // The path is the video directory joined with
                                    // subFileName(url), so a quoted video is cached in the same
                                    // place whichever row shows it.
                                    val localFileName =
                                        CommonUtil.getVideoPath() + CommonUtil.subFileName(url)
                                    val downLoadFileName =
                                        CommonUtil.getVideoPath() + CommonUtil.subFileName(url)

                                    // When a file exists on disk it plays at once, with its path
                                    // passed under SHOW_VIDEO_PATH, and no download happens.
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

                                        // url must be non-null here, or the forced read throws.
                                        // Progress values go to the thumbnail view of the holder
                                        // captured when this listener was built. The completion
                                        // callback starts ShowVideoActivity with the path the
                                        // download reports.
                                        CoreChatManager.getInstance().downloadFileByOkhttp(
                                            adapter.ctx,
                                            url!!, File(downLoadFileName),

                                            { progress ->


                                                holder.thumView?.setProgress(progress)
                                            },
                                            { path ->


                                                val intent = Intent(adapter.ctx, ShowVideoActivity::class.java)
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
                // Files are stored under tempFilesDir, not the video directory used above.
                MessageType.MESSAGE_TYPE_FILE -> {

                    // A null or empty url skips the branch, so no download is tried.
                    if (url?.isNotEmpty() == true) {

                        val localFileName =
                            CommonUtil.tempFilesDir + CommonUtil.subFileName(url)
                        // This candidate is named from the quote url too, never from the
                        // message's own ftpName, so only the quoted file is opened.
                        val downLoadFileName =
                            CommonUtil.tempFilesDir + CommonUtil.subFileName(url)

                        if (File(localFileName).exists()) {
                            // Open failures are caught and printed, so a file that cannot be
                            // opened does not throw out of the tap handler.
                            try {

                                QbSdk.openFileReader(
                                    adapter.ctx,
                                    localFileName,
                                    null,
                                    null
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else if (File(downLoadFileName).exists()) {
                            try {

                                QbSdk.openFileReader(
                                    adapter.ctx,
                                    downLoadFileName,
                                    null,
                                    null
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {

                            // The download writes to localFileName without a progress callback.
                            // The reported path is opened in the same guarded way, so a second tap
                            // finds the file at the first check.
                            CoreChatManager.getInstance().downloadFileByOkhttp(
                                adapter.ctx,
                                url!!,
                                File(localFileName),
                                null,
                                { path ->
                                    try {

                                        QbSdk.openFileReader(
                                            adapter.ctx,
                                            path,
                                            null,
                                            null
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                })

                        }

                    }
                }
                // Location quotes need no permission or download. A missing latlon or msg is sent
                // as an empty string under the jwd and desc keys.
                MessageType.MESSAGE_TYPE_LOCATION -> {

                    val intent = Intent(adapter.ctx, NavMapActivity::class.java)
                    fillIntentArguments(intent,
                        arrayOf<Pair<String, Any?>>(
                            "jwd" to (latlon ?: ""),
                            "desc" to (msg ?: "")
                        )
                    )
                    adapter.ctx.startActivity(intent)
                }

            }
        }
    }
}
