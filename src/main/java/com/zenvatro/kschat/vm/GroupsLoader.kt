/*
 * Fetches one page of groups for key and page through requestCommonService and publishes the data
 * to groupsList.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope

internal class GroupsLoader(private val viewModel: FriendsViewModel, private val key: String, private val page: Int) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val result = scope.requestCommonService { viewModel.requestMain.getGroups(key, page) }
        // On failure, groupsList keeps its last value.
        if (result.isRequestSuccess()) {
            viewModel.groupsList.value = result.data
        }
    }
}
