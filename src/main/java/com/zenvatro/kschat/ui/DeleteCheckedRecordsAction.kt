/*
 * Deletes the records checked in the chat adapter through the view model, for the current friend
 * or group, and then leaves multi-select mode.
 */
package com.zenvatro.kschat.ui

/**
 * 删除选中的聊天记录并退出多选模式
     *
     */
    internal class DeleteCheckedRecordsAction(val activity: ChatActivity) :
        Function0<Unit> {
        /**
         * Passes a copy of the checked list, so later changes to the adapter's selection do not
         * reach the delete call.
         */
        override operator fun invoke() {
            // A null friendUid throws before anything is deleted.
            activity.chatViewModel.deleteChatRecords(
                activity.mRecordAdapter.checkedMessages.toMutableList(),
                activity.friendInfo?.friendUid ?: throw NullPointerException(),
                activity.isGroup
            )
            // Multi-select is left only after the delete call returns.
            activity.multiCheckMode(false)
        }
    }
