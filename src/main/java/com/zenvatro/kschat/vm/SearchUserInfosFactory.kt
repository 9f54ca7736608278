package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.SearchUserInfo

/**
 * Each call returns a new, valueless LiveData, so holders never share one instance.
 */
internal object SearchUserInfosFactory : () -> MutableLiveData<SearchUserInfo> {
    override fun invoke(): MutableLiveData<SearchUserInfo> {
        return MutableLiveData()
    }

}
