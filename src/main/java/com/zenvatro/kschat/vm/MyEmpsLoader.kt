package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope

/**
 * Only a successful request updates myEmps_2. Failures publish nothing. Call on the main thread.
 */
internal class MyEmpsLoader(private val viewModel: FriendsViewModel, private val key: String) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val result = scope.requestCommonService { viewModel.requestMain.getEmps(key) }
        if (result.isRequestSuccess()) {
            (viewModel.myEmps_2 as MutableLiveData<Any?>).value = result.data
        }
    }
}
