/*
 * Opens a chat message's attached file when clicked. It tries the local path first, then the
 * download path, and if neither exists it downloads ftpName into the local path and opens the path
 * the download reports. Each open goes through QbSdk.openFileReader inside a try block, so an
 * exception is printed rather than thrown out of the click.
 */
package com.zenvatro.kschat.adapter

import android.view.View
import com.zenvatro.kschat.request.CoreChatManager
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.tencent.smtt.sdk.QbSdk
import java.io.File

internal class FileOpenClick(
    private val adapter: ChatRecordAdapter,
    private val source: ChatMessage,
    private val localFileName: String,
    private val downLoadFileName: String
) : Function1<View, Unit> {
    override fun invoke(it: View) {

        // A null or empty ftpName makes the click do nothing, even if a local copy already exists.
        if (source.ftpName?.isNotEmpty() == true) {
            if (File(localFileName).exists()) {
                try {

                    QbSdk.openFileReader(adapter.ctx, localFileName, null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (File(downLoadFileName).exists()) {
                try {

                    QbSdk.openFileReader(adapter.ctx, downLoadFileName, null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // No progress callback is passed, so the row shows no download progress. A later
                // click finds the saved file at the first check.
                CoreChatManager.getInstance().downloadFileByOkhttp(
                    adapter.ctx,
                    source.ftpName!!,
                    File(localFileName),
                    null,
                    { path ->
                        try {

                            QbSdk.openFileReader(adapter.ctx, path, null, null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })

            }
        }
    }
}
