/*
 * Records voice clips to timestamped .amr files and plays them back through the same
 * MyAudioRecorder instance. startRecord creates the recorder, shows recordDialog and starts a
 * thread running the shared runnable. Every 200 ms that thread adds to recordTime and posts the
 * amplitude to a handler, which updates the dialog; at MAX_TIME it posts message 0 to stop. Either
 * that message or stopRecord moves RECORD_STATE from RECORD_ING to RECORD_ED, which ends the
 * polling loop. RECORD_STATE, recordTime, voiceValue and path are read and written by both the UI
 * thread and the polling thread.
 */
package com.zenvatro.kschat.ui

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import com.zenvatro.kschat.R
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.ui.custom.AudioDialog
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.MyAudioRecorder
import java.io.File
import java.io.IOException

abstract class BaseAudioActivity : BaseLoadingActivity() {

    /** 最长录音时间    */
    var MAX_TIME = 60 - 1
    /** 最短录音时间  */
    var MIN_TIME = 1
    var RECORD_ING = 1
    var RECORD_ED = 2
    /**
     * Starts at 0, which is neither RECORD_ING nor RECORD_ED, so the first startRecord passes its
     * state check.
     */
    var RECORD_STATE = 0
    /** 录音时长  */
    var recordTime = 0.0f
    /** 录音分贝  */
    var voiceValue = 0.0
    /** 录音Dialog  */
    val recordDialog: AudioDialog by lazy { AudioDialog(this, R.style.audiodialog) }
    /** 是否准备取消录音 */
    var cancelReady = false
        set(value) {
            field = value
            if (field) {
                recordDialog.setCancelState()
            } else {
                recordDialog.initState()
            }
        }

    /** 录音辅助类  */
    var recorder: MyAudioRecorder? = null
    /**
     * A new thread is created for each recording, and this field holds only the latest one.
     */
    var timeMarkThread: Thread? = null
    var runnable: Runnable = object : Runnable {

        // The runnable is built while the activity is constructed on the main thread, so this
        // Handler binds to that looper and every dialog call in handleMessage runs on the UI
        // thread.
        @SuppressLint("HandlerLeak")
        var imgHandle: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // The RECORD_ING check turns repeated stop messages into no-ops, as does a
                    // stop that stopRecord has already done.
                    0 ->
                        if (RECORD_STATE == RECORD_ING) {
                            RECORD_STATE = RECORD_ED
                            recorder?.stop()
                            voiceValue = 0.0
                            if (recordDialog.isShowing) {
                                recordDialog.dismiss()
                            }
                        }
                    1 -> if (recordDialog.isShowing) {
                        recordDialog.setVolum(voiceValue)
                    }
                }
            }
        }

        override fun run() {
            recordTime = 0.0f
            // With MAX_TIME 59, recordTime reaches 59 after about 295 sleeps of 200 ms, that is
            // about 59 s.
            while (RECORD_STATE == RECORD_ING) {
                // At MAX_TIME the thread does not stop itself. Message 0 changes RECORD_STATE on
                // the handler side, and that ends this loop. A MAX_TIME of 0 turns the limit off.
                if (recordTime >= MAX_TIME && MAX_TIME != 0) {
                    imgHandle.sendEmptyMessage(0)
                } else {
                    try {
                        Thread.sleep(200)
                        recordTime += 0.2f
                        // stopRecord may have run during the sleep, so the state is checked again
                        // before the amplitude is read.
                        if (RECORD_STATE == RECORD_ING) {
                            voiceValue = recorder!!.getAmplitude()
                            imgHandle.sendEmptyMessage(1)
                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    var path: String? = null

    /** 获取路径，开始录音  */
    fun startRecord(): String? {
        // A press made while already recording returns the current path and creates no second
        // recorder.
        if (RECORD_STATE != RECORD_ING) {
            path = try {
                formatPath()
            } catch (e: IOException) {
                this@BaseAudioActivity.toast("该功能需要SD卡的支持！")
                return path
            }
            recorder = MyAudioRecorder(path).apply {
                setPath(path)
            }
            RECORD_STATE = RECORD_ING
            recordDialog.show()
            // Going through the setter calls recordDialog.initState() on the dialog that was just
            // shown.
            cancelReady = false
            try {
                recorder?.start()
                startTimeMarkThread()
            } catch (e: RuntimeException) {
                // IllegalStateException, or the RuntimeException MediaRecorder throws when the
                // microphone is busy.
                e.printStackTrace()
                CommonUtil.showToast(this, "录制初始化失败！")
                recordDialog.dismiss()
                // A null path tells the caller that recording did not start; the state leaves
                // RECORD_ING, so the next press starts again.
                path = null
                RECORD_STATE = RECORD_ED
            } catch (e: IOException) {
                CommonUtil.showToast(this, "录制初始化失败！")
                recordDialog.dismiss()
                path = null
                RECORD_STATE = RECORD_ED
            }

        }
        // A non-null result means recording started or was already running.
        return path
    }

    /****录音计时线程*/
    fun startTimeMarkThread() {
        timeMarkThread = Thread(runnable)
        timeMarkThread!!.start()
    }

    /**
     * 格式化路径
     */
    @Throws(IOException::class)
    fun formatPath(): String =CommonUtil.tempAudioDir  + System.currentTimeMillis() + ".amr"


    fun stopRecord() {
        // Only an active recording is stopped, so a later release after the handler's timeout stop
        // does nothing.
        if (RECORD_STATE == RECORD_ING) {
            RECORD_STATE = RECORD_ED
            if (recordDialog.isShowing) {
                recordDialog.dismiss()
            }
            try {
                recorder?.stop()
            } catch (e: Exception) {
                // If stop throws (as after a very short press) the recording is unusable: the
                // user is told, its file is deleted and path cleared, so nothing is sent.
                CommonUtil.showToast(this, "录制失败")
                path?.let { File(it).delete() }
                path = null
                return
            }

            voiceValue = 0.0
            // With MIN_TIME 1, a press released after four ticks has recordTime 0.8, so that file
            // is deleted.
            if (recordTime < MIN_TIME) {
                CommonUtil.showToast(this, "录制时间太短")
                val file = File(path!!)
                if (file.exists()) {
                    file.delete()
                    path=null
                    recordTime = 0.0f
                }
            }
        }
    }

    /** 删除上条录音数据  */
    protected fun deletePreAudio() {
        // A successful delete leaves path as "", which checkExsitFile treats as no file.
        if (path != null && path!!.isNotEmpty()) {
            val deleteFile = File(path!!)
            if (deleteFile.exists()) {
                if (deleteFile.delete()) {
                    path = ""
                }
            }
        }
    }

    /** 关闭播放器  */
    protected fun stopPlayAudio() {
        recorder?.close()
    }

    /** 判断是否存在此文件 */
    protected fun checkExsitFile(filePath: String?): Boolean {
        return filePath != null && !filePath.isEmpty() && File(filePath).exists()
    }

    /** 播放语音 */
    protected fun playAudio(path: String?, listener: MediaPlayer.OnCompletionListener?) {
        // Playback uses the recorder left by an earlier startRecord; if no recording was ever
        // started, nothing plays.
        if (recorder != null && path != null && !path.isEmpty()) {
            recorder?.run {
                setPath(path)
                open(path, listener)
            }
        }
    }

    /** 释放播放器资源 */
    protected fun releaseAudioPlayer() {
        try {

            // Errors from stop or close are printed and not rethrown.
            recorder?.stop()
            recorder?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
}
