package com.zenvatro.kschat.ui

import java.io.File

internal fun sendFileFromChooser(
    activity: ChatActivity,
    filePath: String,
    imageScale: String?
) {
    // The scale may be null.
    activity.sendMedia(File(filePath), 1, imageScale = imageScale)
}
