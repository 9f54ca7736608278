/*
 * Passes a user id to the friends view model so that it looks up that friend.
 */
package com.zenvatro.kschat.ui

/**
 * 查询某个好友的监听
 */
class QueryFriendAction(private val activity: ChatActivity) : (String) -> Unit {

    override fun invoke(uid: String) {
        activity.friendsViewModel.queryFriendByUid(uid)
    }
}
