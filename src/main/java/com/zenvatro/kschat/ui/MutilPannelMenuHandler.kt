/*
 * Maps each multi-select panel menu choice to an action on the ChatActivity. Collect saves the
 * checked messages and leaves multi-select mode. Delete asks for confirmation first. Transfer
 * opens a friend picker whose result comes back to the activity under its transfer request code.
 */
package com.zenvatro.kschat.ui

import android.content.Intent
import com.zenvatro.kschat.ui.custom.MutilPannelMenu

internal class MutilPannelMenuHandler(private val activity: ChatActivity) : (MutilPannelMenu) -> Unit {

    override fun invoke(it: MutilPannelMenu) {

        when(it){
            // The collected list comes from toMutableList, which is a copy, so later changes to
            // the adapter's checked set do not alter it.
            MutilPannelMenu.MUTIL_PANNEL_MENU_COLLECT->{
                // The messages are collected only when friendUid is non-null and some are checked;
                // multi-select mode is left either way.
                activity.friendInfo?.friendUid?.takeIf { activity.mRecordAdapter.checkedMessages.isNotEmpty() }?.let { friendUid ->
                    activity.collectViewModel.addCollectData(friendUid
                        ,activity.friendInfo?.friendName
                            , activity.mRecordAdapter.checkedMessages.toMutableList())
                }
                activity.multiCheckMode(false)
            }
            MutilPannelMenu.MUTIL_PANNEL_MENU_DELETE->{
                // The dialog opens only when check mode is on and at least one message is checked;
                // otherwise the tap does nothing.
                if(activity.mRecordAdapter.checkMode
                    && activity.mRecordAdapter.checkedMessages.isNotEmpty()){
                    activity.confirmOrCancelDialog.setContent("确认删除消息？")
                    // A new DeleteCheckedRecordsAction is attached after the text is set, and
                    // before show, on every delete tap.
                    activity.confirmOrCancelDialog.setOnClick(
                        DeleteCheckedRecordsAction(activity)
                    )
                    activity.confirmOrCancelDialog.show()
                }
            }
            MutilPannelMenu.MUTIL_PANEL_MENU_TRANSFER->{
                // Unlike the other branches, transfer neither checks for checked messages nor
                // leaves multi-select mode here.
                activity.startActivityForResult(
                    Intent(activity
                    , ChooseFriendActivity::class.java
                ), activity.REQUEST_TRANSFER_CHOOSE_FRIEND)
            }
        }
    }
}
