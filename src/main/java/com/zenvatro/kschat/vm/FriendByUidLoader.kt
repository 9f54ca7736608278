package com.zenvatro.kschat.vm

import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadFriendByUid(
    viewModel: FriendsViewModel, uid: String, key: String,
) {
    val data = requestCommonService {
        viewModel.requestMain.queryFriendByUid(key, uid)
    }
    // A failed lookup keeps the old result; loadFriendSearch shares this LiveData, so the last one
    // to finish wins.
    if (data.isRequestSuccess()) {
        viewModel.searchUserInfos.value = data.data
    }
}
