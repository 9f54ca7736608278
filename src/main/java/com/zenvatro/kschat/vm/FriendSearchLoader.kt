package com.zenvatro.kschat.vm

import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadFriendSearch(
    viewModel: FriendsViewModel, uid: String, key: String,
) {
    val data = requestCommonService {
        viewModel.requestMain.queryFriends(key, uid)
    }
    // A failed search keeps the old result; loadFriendByUid writes here too, so the last one to
    // finish wins.
    if (data.isRequestSuccess()) {
        viewModel.searchUserInfos.value = data.data
    }
}
