package com.zenvatro.kschat.vm

import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope

/**
 * Only a successful request updates myEmps. Failures publish nothing. Call on the main thread.
 */
internal class MyEmpsLoader(private val viewModel: FriendsViewModel, private val key: String) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val result = scope.requestCommonService { viewModel.requestMain.getEmps(key) }
        if (result.isRequestSuccess()) {
            viewModel.myEmps.value = result.data
        }
    }
}
