/*
 * Holds one lazily built LiveData of SettingDetail, shared by every ChatViewModel instance.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.socket.orm.entity.SettingDetail

internal val ChatViewModel.settingDetail: MutableLiveData<SettingDetail> by lazy {
    MutableLiveData()
}
