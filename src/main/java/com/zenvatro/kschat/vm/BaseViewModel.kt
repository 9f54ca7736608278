/*
 * Base view model that holds shared LiveData for loading, request errors and token expiry.
 * Subclasses set these through the helper methods, and the UI observes them.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull

open class BaseViewModel : ViewModel() {

    /**
     * loading 状态
     *
     */
    val loadingState by lazy {
        MutableLiveData<Boolean>()
    }

    fun startLoading(){
        // LiveData.value may only be set on the main thread, so call these helpers from there, as
        // viewModelScope coroutines do by default.
        loadingState.value=true
    }

    fun finishLoading(){
        loadingState.value=false
    }

    val requestError by lazy {
        MutableLiveData<String>()
    }

    /**
     * This is only ever set to true, and nothing here resets it.
     */
    val tokenExprie by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * 请求错误
     *
     * @param error
     */
    fun errorRequestError(error:String){
        requestError.value=error
    }


    /**
     * token 过期
     *
     */
    fun tokenExprie(){
        tokenExprie.value=true
    }

    val jsonMediaType:MediaType? get(){
        // The getter parses the string again on every access and yields null if parsing fails.
        return "application/json;charset=UTF-8".toMediaTypeOrNull()
    }

}
