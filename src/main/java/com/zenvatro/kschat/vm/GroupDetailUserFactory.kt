package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.GroupInfoDetail

/**
 * Each call returns a new LiveData with no value, so holders never share state.
 */
internal object GroupDetailUserFactory : () -> MutableLiveData<GroupInfoDetail> {
    override fun invoke(): MutableLiveData<GroupInfoDetail> {
        return MutableLiveData()
    }

}
