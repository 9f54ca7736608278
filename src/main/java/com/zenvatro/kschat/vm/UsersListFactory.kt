package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.UserInfo

/**
 * Each call returns a new, valueless LiveData, so holders never share one instance.
 */
internal object UsersListFactory : () -> MutableLiveData<List<UserInfo>> {
    override fun invoke(): MutableLiveData<List<UserInfo>> {
        return MutableLiveData()
    }

}
