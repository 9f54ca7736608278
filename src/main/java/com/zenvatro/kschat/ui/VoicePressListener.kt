/*
 * Drives hold-to-talk recording. Pressing starts recording once permissions are granted. Sliding
 * updates the activity's cancel flag. Releasing stops recording and sends only if audio was
 * produced and the release was not a cancel. The selected state of speakPressLayout links the
 * asynchronous grant to the release.
 */
package com.zenvatro.kschat.ui

import android.Manifest
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.ui.custom.PressVoiceLayout

/**
 * 语音按住监听
 */
class VoicePressListener(private val activity: ChatActivity) : PressVoiceLayout.OnPressStateListener {

    /**
     * 按下时
     */
    override fun onPressStart() {
        // Set before the permission request; if the finger lifts before the grant returns,
        // onPressEnd clears this flag and recording never starts.
        activity.speakPressLayout.isSelected = true
        XXPermissions.with(activity)
            .permission(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (activity.isTelephonyCalling()) {
                        activity.toast("当前正在通话，不可使用录音")
                    } else {
                        // Both checks matter: a partial grant, or a press that has already been
                        // released, starts nothing.
                        if (all && activity.speakPressLayout.isSelected) {
                            activity.startRecord()
                        }
                    }
                }
            })
    }

    /**
     * 移动时
     */
    override fun onPressChange(readyCancel: Boolean) {
        activity.cancelReady = readyCancel
    }

    /**
     * 松开时
     */
    override fun onPressEnd(readyCancel: Boolean) {
        activity.speakPressLayout.isSelected = false
        activity.stopRecord()

        // 最后决定是否真正要发送语音
        if (activity.path != null && activity.recordTime != 0f && !readyCancel) {
            activity.sendAudio()
            // Cleared once sent, so that a press that records nothing sends nothing.
            activity.path = null
            activity.recordTime = 0f
        }
    }


}
