/*
 * Turns picked images and videos into outgoing messages. The work runs on the IO dispatcher, and
 * each send switches back to the main thread. Every item gets a height-over-width ratio string.
 * For a video, a frame is saved as a JPEG thumbnail under the video path. An image first goes
 * through decodeBigImage, and the first path that returns is the one sent.
 */
package com.zenvatro.kschat.ui

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import com.zenvatro.kschat.util.CommonUtil
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import java.io.File
import java.util.ArrayList
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 处理选择图片、视频消息的监听回调
 */
class ChatImagePickListener(private val activity: ChatActivity) : OnImagePickCompleteListener {

    override fun onImagePickComplete(items: ArrayList<ImageItem>) {
        // GlobalScope is not bound to the activity's lifecycle, so the loop keeps running even if
        // the activity finishes.
        GlobalScope.launch(Dispatchers.IO) {
            // Items are handled one at a time in pick order, so each send waits for the earlier
            // items to finish.
            items.forEach {
                // Holds only this item's path, because decodeBigImage takes a list and only
                // element 0 of its result is used.
                val paths = arrayListOf<String>()
                paths.add(it.path)
                var scale: String? = null
                var imgPath: String? = null
                if (it.isVideo) {
                    //获取视频宽高比、视频单帧图片（也就是缩略图）
                    val retr = MediaMetadataRetriever()
                    val file = File(it.path)
                    if (file.exists()) {
                        retr.setDataSource(file.absolutePath)
                        val frameAtTime = retr.frameAtTime
                        if (frameAtTime != null) {
                            // The ratio is height over width, so a 1280x720 frame gives "0.5625".
                            // scale stays null if the file is missing or no frame is returned.
                            scale = "${(frameAtTime.height.toFloat() / frameAtTime.width)}"
                            // A random UUID file name keeps each thumbnail from overwriting
                            // another.
                            imgPath = CommonUtil.getVideoPath() + "${UUID.randomUUID()}.jpg"
                            CommonUtil.saveBitmap2File(File(imgPath), frameAtTime, 90)
                        }
                    }
                    // Runs whether or not a frame was read, so the retriever is released on every
                    // video path.
                    retr.release()
                    withContext(Dispatchers.Main) {
                        // The video is sent even when no thumbnail was made; scale and imgPath are
                        // then null.
                        sendVideoFromChooser(activity, it, imgPath, scale)
                    }
                } else {
                    val decodeBigImage = CommonUtil.decodeBigImage(paths)
                    //获取图片宽高比
                    val bitmap = BitmapFactory.decodeFile(decodeBigImage[0])
                    // If decoding returns null, scale stays null and the image is still sent. A
                    // 1080x1920 image gives "1.7777778".
                    bitmap?.let {
                        scale = "${(bitmap.height.toFloat() / bitmap.width)}"
                    }
                    withContext(Dispatchers.Main) {
                        sendFileFromChooser(activity, decodeBigImage[0], scale)
                    }
                }
            }

        }
    }
}
