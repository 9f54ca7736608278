package com.zenvatro.kschat.vm

import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope

/**
 * Only a successful request updates myDeparts. On failure, observers keep the last result. Call
 * on the main thread.
 */
internal class MyDepartsLoader(private val viewModel: FriendsViewModel, private val key: String) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val result = scope.requestCommonService { viewModel.requestMain.getDeparts(key) }
        if (result.isRequestSuccess()) {
            viewModel.myDeparts.value = result.data
        }
    }
}
