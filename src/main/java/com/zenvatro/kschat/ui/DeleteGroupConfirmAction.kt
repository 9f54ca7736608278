/*
 * On confirm, asks the chat server to delete the group whose uid is the activity's friendUid,
 * adding groupUid to the base TCP map.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.baseTcpMap

class DeleteGroupConfirmAction(
    private val parent: DeleteGroupDialogAction
) : ()->Unit {
    override fun invoke() {
        val friendInfo = parent.activity.friendInfo
        if (friendInfo != null) {
            friendInfo.friendUid?.let {
                val map = parent.activity.baseTcpMap()
                map["groupUid"] = it
                // Nothing is sent when there is no friend, no uid or no chat server.
                MyApp.chatServer?.delGroup(map)
            }
        }
    }
}
