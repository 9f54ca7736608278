package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.EmpInfo

/**
 * Each call returns a new, valueless LiveData, so holders never share one instance.
 */
internal object MyEmpsFactory : () -> MutableLiveData<List<EmpInfo>> {
    override fun invoke(): MutableLiveData<List<EmpInfo>> {
        return MutableLiveData()
    }

}
