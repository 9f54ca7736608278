package com.zenvatro.kschat.vm

import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Publishes groupDetailUser only after a successful request. setValue needs the main thread, so
 * invoke must run on a main-thread coroutine.
 */
internal class GroupInfoDetailLoader(private val viewModel: FriendsViewModel, private val uid: String) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val result = scope.requestCommonService { viewModel.requestMain.getGroupInfoDetail(uid) }
        if (result.isRequestSuccess()) {
            // Switches to the IO dispatcher and back before publishing; the block only reads the data
            withContext(Dispatchers.IO) { result.data }
            viewModel.groupDetailUser.value = result.data
        }
    }
}
