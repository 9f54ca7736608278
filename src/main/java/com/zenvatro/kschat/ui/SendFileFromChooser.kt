package com.zenvatro.kschat.ui

import java.io.File
import kotlin.jvm.internal.Ref

internal fun sendFileFromChooser(
    activity: ChatActivity,
    filePath: String,
    imageScale: Ref.ObjectRef<String?>
) {
    // The scale is read from the ref at call time and may be null.
    activity.sendMedia(File(filePath), 1, imageScale = imageScale.element)
}
