/*
 * Confirm step of the clear-history dialog. When the parent's activity has a friend with a
 * friendUid, it deletes that chat record through the chat view model and shows a toast.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.toast

class ClearRecordConfirmAction(
    private val parent: ClearRecordDialogAction
) : ()->Unit {
    override fun invoke() =clearRecords()

    private fun clearRecords() {
        val friendInfo = parent.activity.friendInfo
        if (friendInfo != null && friendInfo.friendUid != null) {
            val friendInfo = parent.activity.friendInfo
            friendInfo?.friendUid?.let {
                parent.activity.chatViewModel.deleteChatRecord(it, true)
            }
            // The toast appears only after a uid was found; otherwise nothing happens.
            parent.activity.toast("清除聊天记录成功")
        }
    }
}
