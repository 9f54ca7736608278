/*
 * Opens a camera screen in one of two modes, chosen by an int extra from the caller, and sets up
 * the JCameraView to take a photo or record a video. A captured photo is written to a JPEG in the
 * temp photo directory, and its path is returned as "uri". A recorded video returns its url, plus
 * the saved first frame's path, width and height. The left button closes the screen with no result
 * set here.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import com.cjt2325.cameralibrary.JCameraView
import com.cjt2325.cameralibrary.listener.ErrorListener
import com.cjt2325.cameralibrary.listener.JCameraListener
import com.zenvatro.kschat.R
import com.zenvatro.kschat.util.CommonUtil
import kotlinx.android.synthetic.main.activity_record_video.*
import java.io.File
import java.util.UUID

/**
 * 录制视频
 */
class RecordVideoActivity : BaseActivity(){

    //如果类型是0就是拍照，1是录制视频
    companion object {
        const val RECORD_VIDEO_CAMERA_TYPE = "RECORD_VIDEO_CAMERA_TYPE"
        const val RECORD_TYPE_PICTURE = 0
        const val RECORD_TYPE_VIDEO = 1
    }

    /**
     * This is read once, on first access. A missing extra gives 0, so the screen falls back to
     * picture mode. Any value other than 0 or 1 matches neither branch in onCreate, so the save
     * path, features and tip are left unset.
     */
    val type by lazy {
        intent.getIntExtra(RECORD_VIDEO_CAMERA_TYPE,0)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_video)

        setLightBar()

        if (type == RECORD_TYPE_PICTURE) {
            arv_jCameraView.setSaveVideoPath(CommonUtil.getTempPhotoDir())
            arv_jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_CAPTURE)
            arv_jCameraView.setTip("点击拍照")
        } else if (type == RECORD_TYPE_VIDEO) {
            arv_jCameraView.setSaveVideoPath(CommonUtil.getVideoPath())
            arv_jCameraView.setFeatures(258)
            arv_jCameraView.setTip("长按录像")
        }
        arv_jCameraView.setMediaQuality(1600000)
        arv_jCameraView.setErrorLisenter(object : ErrorListener {
            override fun onError() {

            }

            override fun AudioPermissionError() {

            }
        })

        //JCameraView监听
        arv_jCameraView.setJCameraLisenter(object : JCameraListener {
            override fun captureSuccess(bitmap: Bitmap?) {
                Log.i("JCameraView", "bitmap = " + bitmap!!.width)
                // The name is the temp photo directory's string form joined to a random UUID, so
                // each capture gets a fresh name.
                val fileName = CommonUtil.getTempPhotoDir().toString() + UUID.randomUUID().toString() + ".jpg"
                val file = File(fileName)

                // The bitmap is saved at quality 90 before setResult, so the file is written
                // before its path reaches the caller.
                CommonUtil.saveBitmap2File(file, bitmap, 90)
                val intent = Intent()
                intent.putExtra("uri", fileName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun recordSuccess(url: String?, firstFrame: Bitmap?) {
                Log.i("CJT", "url = $url")

                // The first frame is saved next to the videos under a random name, and its path
                // goes back as "thumUri".
                val fileName = CommonUtil.getVideoPath().toString() + UUID.randomUUID().toString() + ".jpg"
                val file = File(fileName)
                CommonUtil.saveBitmap2File(file, firstFrame, 90)
                val intent = Intent()
                intent.putExtra("uri", url)
                intent.putExtra("thumUri", file.path)
                intent.putExtra("width", firstFrame!!.width)
                intent.putExtra("height", firstFrame.height)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        arv_jCameraView.setLeftClickListener { finish() }
    }
}
