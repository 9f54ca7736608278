/*
 * Replaces unReadFriendRegist with the given list in one assignment, without filtering or merging
 * it.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.socket.orm.entity.FriendRegist

internal class UnReadFriendRegistUpdate(private val viewModel: FriendsViewModel, private val result: List<FriendRegist>) {

    operator fun invoke() {
        viewModel.unReadFriendRegist.value = result
    }
}
