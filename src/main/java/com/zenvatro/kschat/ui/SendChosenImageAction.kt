/*
 * Suspending action that turns the picture in the activity's takePicFile into image messages. It
 * runs CommonUtil.decodeBigImage on the file's path, collects the returned paths as files and
 * computes the aspect ratio of each one. It then switches to the main thread and sends each file
 * through sendMedia with type 1. It must be called from a coroutine, and the decoding happens on
 * the caller's dispatcher.
 */
package com.zenvatro.kschat.ui

import android.content.Intent
import android.graphics.BitmapFactory
import com.zenvatro.kschat.util.CommonUtil
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
     * Sends the chosen picture (takePicFile) as image messages.
     */
    internal class SendChosenImageAction(
        private val activity: ChatActivity,
        private val requestCode: Int,
        private val data: Intent?
    ) {
        suspend fun run() {
            // A null takePicFile throws before any decoding starts.
            val file = activity.takePicFile ?: throw NullPointerException()
            val decodeBigImage =
                CommonUtil.decodeBigImage(
                    listOf(file.path)
                )
            val multiPath = ArrayList<File>()
            // Stays "0" when no bitmap decodes; otherwise height divided by width, e.g. 1600 high
            // and 1200 wide gives "1.3333334".
            var scale = "0"
            for (next in decodeBigImage) {
                multiPath.add(File(next))

                val imageBitmap =
                    BitmapFactory.decodeFile(next)
                if (imageBitmap != null)
                    // Only the ratio of the last bitmap that decodes is kept, and that single
                    // value is sent with every file.
                    scale = (imageBitmap.height.toFloat() / imageBitmap.width).toString()
            }

            // sendMedia runs on the main thread, after all decoding is finished.
            withContext(Dispatchers.Main) {
                multiPath.forEach {

                    activity.sendMedia(it, 1, imageScale = scale)
                }
            }
        }
    }
