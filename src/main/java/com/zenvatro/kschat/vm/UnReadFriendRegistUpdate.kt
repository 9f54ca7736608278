package com.zenvatro.kschat.vm

internal class UnReadFriendRegistUpdate(private val viewModel: FriendsViewModel, private val result: List<GetFriendRegistData>) {

    operator fun invoke() {
        // Replaces the whole list without merging. An empty result is published too.
        viewModel.unReadFriendRegist_2.value = result
    }
}
