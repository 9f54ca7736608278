/*
 * Builds the list dialog for picking a group type from two black items, and hands the choice to
 * TypeSelectedAction.
 */
package com.zenvatro.kschat.ui

import android.graphics.Color
import com.zenvatro.kschat.DialogStringItem
import com.zenvatro.kschat.ui.custom.CommonItemListDialog

class TypeDialogAction(
    val activity: GroupSettingActivity
) : ()-> CommonItemListDialog {
    override fun invoke(): CommonItemListDialog = CommonItemListDialog(
        activity,
        activity.friendsViewModel.groupDetailUser.value?.typeName ?: "群类型",
        mutableListOf(
            DialogStringItem("普通群", Color.BLACK),
            DialogStringItem("内部群", Color.BLACK)
        ),
        TypeSelectedAction(
            this
        )
    )

}
