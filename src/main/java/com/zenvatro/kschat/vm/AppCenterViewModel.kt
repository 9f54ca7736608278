/*
 * Fetches the app list inside the view model's coroutine scope and publishes it to observers
 * through appInfos, but only when the result reports success.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenvatro.kschat.AppInfo
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.launch

class AppCenterViewModel : BaseViewModel(), RestHelper {
    val appInfos by lazy {
        MutableLiveData<List<AppInfo>>()
    }

    fun getAppInfos(){
        viewModelScope.launch {
            val result=requestCommonService {
                requestMain.getAppInfos()
            }
            // On a failed result nothing is posted, so observers keep whatever list they last
            // received.
            if (result.isRequestSuccess()){
                appInfos.value=result.data
            }
        }
    }
}
