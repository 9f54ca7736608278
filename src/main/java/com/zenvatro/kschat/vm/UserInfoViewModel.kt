/*
 * Backs the user profile screens by sending profile, password and logout requests through
 * requestCommonService inside viewModelScope. Each modify call sends a Gson-built JSON body. On
 * success it writes the new value into the shared MyApp.userInfo and re-posts that object through
 * userInfo. On failure it passes the server message to errorRequestError. Password changes are
 * wrapped in startLoading and finishLoading, and logout reports only success or failure through
 * logoutState.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.UserInfo
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.requestCommonService
import kotlinx.coroutines.launch
import okhttp3.RequestBody.Companion.toRequestBody

class UserInfoViewModel : BaseViewModel(), RestHelper {

    val userInfo by lazy { MutableLiveData<UserInfo>() }

    val updatePwdState by lazy { MutableLiveData<String>() }

    val logoutState by lazy { MutableLiveData<Boolean>() }

    /**
     * The map is serialized as is. On success MyApp.userInfo is not changed here, only re-emitted,
     * so observers see whatever it already holds.
     */
    fun modifyUserData(map: Map<String, Any>) {
        viewModelScope.launch {
            val result = requestCommonService {
                requestMain.modifyUserInfo(Gson().toJson(map).toRequestBody(jsonMediaType))
            }
            if (result.isRequestSuccess()) {
                userInfo.value = MyApp.userInfo
            } else {
                errorRequestError(result.msg.toString())
            }
        }
    }

    fun modifyUserNickName(name: String) {
        // Returns without a request when no user is cached, because the body needs uid; for
        // example, a name of Ann with a uid of 7 sends {"name":"Ann","uid":7}.
        val uid = MyApp.userInfo?.uid ?: return
        viewModelScope.launch {
            val result = requestCommonService {
                requestMain.modifyUserNickName(
                    Gson().toJson(
                        mapOf(
                            "name" to name, "uid" to uid
                        )
                    ).toRequestBody(jsonMediaType)
                )
            }
            if (result.isRequestSuccess()) {
                // The cached object is changed in place and then set again, so observers get a
                // fresh emission even though the reference is the same.
                MyApp.userInfo?.name = name
                userInfo.value = MyApp.userInfo
            } else {
                errorRequestError(result.msg.toString())
            }
        }
    }

    fun modifyUserSign(sign: String) {
        // Like the nickname update, this does nothing when no user is cached.
        val uid = MyApp.userInfo?.uid ?: return
        viewModelScope.launch {
            val result = requestCommonService {
                requestMain.modifyUserSign(
                    Gson().toJson(
                        mapOf(
                            "sign" to sign, "uid" to uid
                        )
                    ).toRequestBody(jsonMediaType)
                )
            }
            if (result.isRequestSuccess()) {
                MyApp.userInfo?.sign = sign
                userInfo.value = MyApp.userInfo
            } else {
                errorRequestError(result.msg.toString())
            }
        }
    }


    fun modifyUserAvator(avator: String) {
        val uid = MyApp.userInfo?.uid ?: return
        viewModelScope.launch {
            val result = requestCommonService {
                // The avatar value is sent under the pic key, the same field that is updated on
                // success.
                requestMain.modifyUserAvator(
                    Gson().toJson(
                        mapOf(
                            "pic" to avator, "uid" to uid
                        )
                    ).toRequestBody(jsonMediaType)
                )
            }
            if (result.isRequestSuccess()) {
                MyApp.userInfo?.pic = avator
                userInfo.value = MyApp.userInfo
            } else {
                errorRequestError(result.msg.toString())
            }
        }
    }


    fun updatePassword(oldPwd: String, newPwd: String) {
        viewModelScope.launch {
            startLoading()
            // The explicit UserInfo type lets result.data be read for the returned password.
            val result = requestCommonService<UserInfo> {
                requestMain.updatePassword(oldPwd, newPwd)
            }
            if (result.isRequestSuccess()) {
                // If data is null, null is posted to updatePwdState.
                updatePwdState.value = result.data?.password
            } else {
                errorRequestError(result.msg.toString())
            }
            // Runs after either branch, so the loading started above is ended on success and on
            // error.
            finishLoading()
        }
    }

    fun logout() {
        viewModelScope.launch {
            val result = requestCommonService {
                requestMain.logout()
            }
            // On failure no message is reported; observers only receive false.
            logoutState.value = result.isRequestSuccess()
        }
    }
}
