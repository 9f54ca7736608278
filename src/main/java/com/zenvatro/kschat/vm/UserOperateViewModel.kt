/*
 * Runs account-related network requests (login, version check, push token, SMS code, phone change,
 * token refresh, current user, banner, followed users) and publishes their outcomes through
 * LiveData fields for the UI to observe. Each public method launches one coroutine in
 * viewModelScope, wraps a requestMain call in requestCommonService and checks isRequestSuccess
 * before setting a field or handing the message to errorRequestError. Several methods first read
 * MyApp.userInfo or MyApp.token and return without launching anything when those are missing.
 * Because viewModelScope runs on the main dispatcher, setting .value directly is allowed.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenvatro.kschat.AppBanner
import com.zenvatro.kschat.AppToken
import com.zenvatro.kschat.FocusUserInfo
import com.zenvatro.kschat.HttpLoginResult
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.UserInfo
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.requestCommonService
import com.zenvatro.kschat.util.CommonUtil
import kotlinx.coroutines.launch

class UserOperateViewModel : BaseViewModel(), RestHelper {

    /**
     * Each field is created on first access, so the observer and the later setter share the same
     * instance.
     */
    val loginResult: MutableLiveData<HttpLoginResult> by lazy { MutableLiveData<HttpLoginResult>() }
    val loginToken: MutableLiveData<AppToken> by lazy { MutableLiveData<AppToken>() }
    val userInfo: MutableLiveData<UserInfo> by lazy { MutableLiveData<UserInfo>() }
    val getSmsCodeState: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val changePhoneState: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val newAppVersion: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val bannerInfo: MutableLiveData<AppBanner> by lazy { MutableLiveData<AppBanner>() }
    val focusUserList: MutableLiveData<List<FocusUserInfo>> by lazy { MutableLiveData<List<FocusUserInfo>>() }
    val loginFinishCallback: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val pushTokenState: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    fun login(userName: String, password: String, isSmsLogin: Boolean) {
        viewModelScope.launch {
            // isSmsLogin only chooses the endpoint, and both calls receive the same two arguments.
            val result = requestCommonService { if (isSmsLogin) requestMain.loginBySms(userName, password) else requestMain.login(userName, password) }
            if (result.isRequestSuccess()) {
                loginResult.value = result.data
            } else {
                errorRequestError(result.msg.toString())
            }
            // This is set after both branches, so observers get a signal that the login ended
            // whether it succeeded or not.
            loginFinishCallback.value = true
        }
    }

    fun checkVersion() {
        viewModelScope.launch {
            val result = requestCommonService { requestMain.checkVersion() }
            // A null context ends the coroutine after the request has already run, so no update is
            // reported.
            val context = MyApp.context ?: return@launch
            if (result.isRequestSuccess()) {
                // A missing or different version number means an update is available
                if (result.data?.versionNo != CommonUtil.getAppVersion(context)) {
                    newAppVersion.value = result.data?.url
                }
            }
        }
    }

    fun updatePhoneToken(phoneToken: String) {
        viewModelScope.launch {
            val result = requestCommonService { requestMain.updatePhoneToken(phoneToken) }
            // Unlike most methods here, this posts false on failure as well as true on success.
            pushTokenState.value = result.isRequestSuccess()
        }
    }

    fun getValiCode(phone: String) {
        viewModelScope.launch {
            val result = requestCommonService { requestMain.getSmsCode(phone) }
            getSmsCodeState.value = result.isRequestSuccess()
        }
    }

    fun changePhone(phone: String, code: String) {
        // Without a logged-in user's uid, nothing is sent and no state is posted.
        val uid = MyApp.userInfo?.uid ?: return
        viewModelScope.launch {
            val result = requestCommonService { requestMain.changePhone(uid, phone, code) }
            if (result.isRequestSuccess()) {
                // Inside this branch the value is always true, so observers never receive false;
                // failures go only through errorRequestError.
                changePhoneState.value = result.isRequestSuccess()
            } else {
                errorRequestError(result.msg.toString())
            }
        }
    }

    fun refreshToken() {
        val token = MyApp.token ?: return
        // Both the stored token object and its token string must be present to request a refresh.
        val accessToken = token.token ?: return
        viewModelScope.launch {
            val result = requestCommonService { requestMain.refreshToken(accessToken) }
            if (result.isRequestSuccess()) {
                // On failure loginToken keeps its previous value and no error is reported.
                loginToken.value = result.data
            }
        }
    }

    fun getCurrentUser() {
        viewModelScope.launch {
            val result = requestCommonService { requestMain.getUserInfoByToken() }
            if (result.isRequestSuccess()) {
                userInfo.value = result.data
            } else {
                // Clearing the value lets observers tell a failed lookup apart from a stale user.
                userInfo.value = null
                errorRequestError(result.msg.toString())
            }
        }
    }

    fun getBanner() {
        viewModelScope.launch {
            val result = requestCommonService { requestMain.getBanner() }
            if (result.isRequestSuccess()) {
                bannerInfo.value = result.data
            }
        }
    }

    fun getFocusUsers() {
        val myUserInfo = MyApp.userInfo ?: return
        val uid = myUserInfo.uid ?: return
        viewModelScope.launch {
            // First page with up to 1000 entries
            val result = requestCommonService { requestMain.getFocusUsers(uid, 1, 1000) }
            if (result.isRequestSuccess()) {
                focusUserList.value = result.data
            }
        }
    }

    fun focusUser(focusUid: String) {
        val myUserInfo = MyApp.userInfo ?: return
        val uid = myUserInfo.uid ?: return
        viewModelScope.launch {
            // The result is discarded and no LiveData is updated, so the list only changes after a
            // later getFocusUsers call.
            requestCommonService { requestMain.addFocus(uid, focusUid) }
        }
    }

    fun unFocusUser(focusUid: String) {
        val myUserInfo = MyApp.userInfo ?: return
        val uid = myUserInfo.uid ?: return
        viewModelScope.launch {
            // As with focusUser, the response is ignored and focusUserList is not refreshed here.
            requestCommonService { requestMain.delFocus(uid, focusUid) }
        }
    }
}
