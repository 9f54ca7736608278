/*
 * Base class for fragments that keep an optional LoadingDialog in a public field and must provide,
 * through getLoadingViewModel, the BaseViewModel for loading state, or null.
 */
package com.zenvatro.kschat.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenvatro.kschat.ui.custom.LoadingDialog
import com.zenvatro.kschat.vm.BaseViewModel

abstract class BaseLoadingFragment : BaseFragment() {

    //加载框
    var dialog: LoadingDialog? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    abstract fun getLoadingViewModel(): BaseViewModel?
}
