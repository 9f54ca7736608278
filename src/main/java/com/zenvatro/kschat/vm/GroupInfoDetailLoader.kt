package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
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
            // Process the loaded detail off the main thread before publishing it
            withContext(Dispatchers.IO) { result.data }
            (viewModel.groupDetailUser as MutableLiveData<Any?>).value = result.data
        }
    }
}
