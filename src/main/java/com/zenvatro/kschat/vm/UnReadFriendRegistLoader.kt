package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadUnReadFriendRegist(viewModel: FriendsViewModel) {
    // Without a logged-in user nothing is loaded and the LiveData keeps its old value.
    val uid = MyApp.userInfo?.uid ?: return

    val list = MyApp.chatDB?.friendRegistDao()?.getUnReadFriendRegist(uid)
    // LiveData.value may only be set on the main thread; a missing database posts null.
    withContext(Dispatchers.Main) {
        viewModel.unReadFriendRegist.value = list
    }
}
