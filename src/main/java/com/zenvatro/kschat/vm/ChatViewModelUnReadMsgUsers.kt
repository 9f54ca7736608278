/*
 * Holds one lazily built LiveData of GroupReadAndUnReadUser, shared by every ChatViewModel
 * instance.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.GroupReadAndUnReadUser

internal val ChatViewModel.unReadMsgUsers: MutableLiveData<GroupReadAndUnReadUser> by lazy {
    MutableLiveData<GroupReadAndUnReadUser>()
}
