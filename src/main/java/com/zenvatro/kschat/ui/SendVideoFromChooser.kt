package com.zenvatro.kschat.ui

import com.ypx.imagepicker.bean.ImageItem

internal fun sendVideoFromChooser(
    activity: ChatActivity,
    item: ImageItem,
    thumPath: String?,
    imageScale: String?
) {
    // Thumbnail and scale may be null.
    activity.sendVideoMsg(item.path,thumPath,imageScale)
}
