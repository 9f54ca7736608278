/*
 * Handles taps on the chat's extension panel according to the index fixed at construction. Indexes
 * 0 to 4 first request the permissions their feature needs. Each then starts a screen or picker
 * with one of the activity's request codes, so the result comes back through the activity's
 * onActivityResult. Index 5 asks for no permission, and any other index does nothing.
 */
package com.zenvatro.kschat.ui

import android.Manifest
import android.content.Intent
import android.widget.ImageView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zenvatro.kschat.fillIntentArguments
import droidninja.filepicker.FilePickerBuilder

/**
 * 点击菜单扩展面板按钮的监听回调
 */
class ChatMenuAction(val index: Int, val activity: ChatActivity) : (ImageView) -> Unit {

    override fun invoke(view: ImageView) {
        when (index) {
            //选择拍摄的图片
            0 -> {
                // Opens the recorder with camera type 0 and REQUEST_CHOOSE_IMAGE, so the result is
                // handled as an image.
                XXPermissions.with(activity)
                    .permission(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .request(object : OnPermissionCallback {
                        // Unlike index 4, this branch does not check all before opening the
                        // recorder.
                        override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                            val intent = Intent(activity, RecordVideoActivity::class.java)
                            // Camera type 0 is what sets this apart from index 2, which opens the
                            // same activity with type 1.
                            fillIntentArguments(intent, arrayOf("RECORD_VIDEO_CAMERA_TYPE" to 0))
                            activity.startActivityForResult(intent, activity.REQUEST_CHOOSE_IMAGE)
                        }
                    })
            }
            //选择图片
            1 -> {
                // Only camera and read-storage permissions are requested here; the picking itself
                // is left to activity.chooseImage.
                XXPermissions.with(activity)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                            activity.chooseImage()
                        }
                    })
            }
            //拍摄视频
            2 -> {
                // RECORD_AUDIO is the one permission this branch asks for beyond those of index 0.
                XXPermissions.with(activity)
                    .permission(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                            val intent = Intent(activity, RecordVideoActivity::class.java)
                            fillIntentArguments(intent, arrayOf("RECORD_VIDEO_CAMERA_TYPE" to 1))
                            // REQUEST_CHOOSE_VIDEO lets the activity treat this result as a video
                            // rather than an image.
                            activity.startActivityForResult(intent, activity.REQUEST_CHOOSE_VIDEO)
                        }
                    })
            }
            //选择文件
            3 -> {
                XXPermissions.with(activity)
                    .permission(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                            // Allows up to five files per pick; the empty list means no file
                            // starts out selected.
                            FilePickerBuilder.getInstance().setMaxCount(5)
                                .setSelectedFiles(ArrayList<String>())
                                .pickFile(activity, activity.REQUEST_CHOOSE_FILE)
                        }
                    })
            }
            //发送地理位置
            4 -> {
                XXPermissions.with(activity)
                    .permission(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                            // The location screen opens only when both location permissions are
                            // granted; a partial grant does nothing.
                            if (all) {
                                activity.startActivityForResult(
                                    Intent(activity, LocationActivity::class.java),
                                    activity.REQUEST_LOCATION
                                )
                            }
                        }
                    })

            }
            //从收藏夹选择消息
            5 -> {
                // No permission is requested; passing "send" as true opens the favourites list,
                // and the pick returns under REQUEST_SEND_COLLECT.
                val intent = Intent(activity, CollectListActivity::class.java)
                fillIntentArguments(intent, arrayOf("send" to true))
                activity.startActivityForResult(intent, activity.REQUEST_SEND_COLLECT)
            }
        }
    }

}
