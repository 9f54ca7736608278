package com.zenvatro.kschat.ui

/**
 * 删除选中的聊天记录并退出多选模式
     *
     */
    internal class ChatActivityOnCreate31(val outer: ChatActivityOnCreate3) :
        Function0<Unit> {
        override operator fun invoke() {
            // A null friendUid throws before anything is deleted.
            outer.activity.chatViewModel.deleteChatRecords(
                outer.activity.mRecordAdapter.getCheckedMessages().toMutableList(),
                outer.activity.friendInfo?.friendUid ?: throw NullPointerException(),
                outer.activity.isGroup
            )
            // Multi-select is left only after the delete call returns.
            outer.activity.mutiCheckMode(false)
        }
    }
