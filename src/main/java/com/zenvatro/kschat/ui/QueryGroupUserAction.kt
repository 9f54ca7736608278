/*
 * Asks the friends view model to query the group member by userUid. It does nothing when that uid
 * is null.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.GroupDetailUser

class QueryGroupUserAction(
    private val groupDetailUser: GroupDetailUser,
    private val activity: GroupSettingActivity,
    private val selectUserIds: ArrayList<*>
) : () -> Unit {
    override fun invoke() {
        val userUid = groupDetailUser.userUid
        if (userUid != null) {
            activity.friendsViewModel.queryFriendByUid(userUid)
        }
    }

}
