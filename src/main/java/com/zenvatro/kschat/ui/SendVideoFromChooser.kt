package com.zenvatro.kschat.ui

import com.ypx.imagepicker.bean.ImageItem
import kotlin.jvm.internal.Ref

internal fun sendVideoFromChooser(
    activity: ChatActivity,
    item: ImageItem,
    thumPath: Ref.ObjectRef<String?>,
    imageScale: Ref.ObjectRef<String?>
) {
    // Thumbnail and scale are read from the refs at call time and may be null.
    activity.sendVideoMsg(item.path,thumPath.element,imageScale.element)
}
