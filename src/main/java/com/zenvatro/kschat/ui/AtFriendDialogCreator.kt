/*
 * Builds an AtFriendDialog whose pick callback inserts an at-span over start..end, named by the
 * member's remark, else user name, with the member's uid.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.bothAllNotNull
import com.zenvatro.kschat.ui.custom.AtFriendDialog

internal class AtFriendDialogCreator(private val activity: ChatActivity) : () -> AtFriendDialog {
    override fun invoke(): AtFriendDialog {
        return AtFriendDialog(activity) { member, start, end ->
            bothAllNotNull(member.remark ?: member.userName, member.userUid) { name, uid ->
                activity.addAtSpanForReplace(name, uid, start, end)
            }
        }
    }
}
