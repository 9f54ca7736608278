/*
 * Fetches the departments for an employee id and posts them to myDeparts.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.CoroutineScope

/**
 * 获取单位部门通讯录
 * */
suspend fun FriendsViewModel.getDepartsByEmp(scope:CoroutineScope,empId:String){
    val result = scope.requestCommonService {
        requestMain.getDepartsByEmp(empId)
    }
    // Failed requests leave myDeparts unchanged.
    if (result.isRequestSuccess()) {
        myDeparts.value = result.data
    }
}
