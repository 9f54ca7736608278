/*
 * Applies a picked group type in three steps: it writes the type into the held group detail,
 * redraws the settings screen from it, then sends uid and typeName to modifyGroupInfo.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.DialogStringItem

class TypeSelectedAction(
    private val parent: TypeDialogAction
) : (DialogStringItem, Int)->Unit {
    override fun invoke(item: DialogStringItem, index: Int) {
        parent.activity.friendsViewModel.groupDetailUser.value?.typeName = item.content
        parent.activity.friendsViewModel.groupDetailUser.value?.let {
            parent.activity.initGroupSettingData(it)
        }
        val friendInfo = parent.activity.friendInfo
        if (friendInfo != null) {
            val uid = friendInfo.uid
            if (uid != null) {
                // A null item content is sent as the default type label, while the local typeName
                // above is assigned the content as it is.
                val map = mapOf("uid" to uid, "typeName" to (item.content ?: "普通群"))
                parent.activity.chatViewModel.modifyGroupInfo(map)
            }
        }
    }
}
