package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.DepartInfo

/**
 * Each call returns a new, valueless LiveData, so holders never share one instance.
 */
internal object MyDepartsFactory : () -> MutableLiveData<List<DepartInfo>> {
    override fun invoke(): MutableLiveData<List<DepartInfo>> {
        return MutableLiveData()
    }

}
