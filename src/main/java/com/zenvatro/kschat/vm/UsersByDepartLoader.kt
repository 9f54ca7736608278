package com.zenvatro.kschat.vm

import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadUsersByDepart(
    viewModel: FriendsViewModel, departId: String, page: Int,
) {
    val result = requestCommonService {
        viewModel.requestMain.getUsersByDepart(departId, page)
    }
    // A failed request leaves usersList unchanged, and no error value is posted.
    if (result.isRequestSuccess()) {
        viewModel.usersList.value = result.data
    }
}
