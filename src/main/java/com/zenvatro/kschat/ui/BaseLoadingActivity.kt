/*
 * Shows a loading dialog and error toasts that are driven by LiveData from a view model each
 * subclass supplies, with observers bound to the activity lifecycle.
 */
package com.zenvatro.kschat.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.ui.custom.LoadingDialog
import com.zenvatro.kschat.vm.BaseViewModel

abstract class BaseLoadingActivity:BaseActivity() {
    /**
     * Returning null skips every observer below.
     */
    abstract fun getLoadingViewModel(): BaseViewModel?
    var dialog: LoadingDialog?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog is created before the observers, so show and dismiss always have a target.
        dialog= LoadingDialog(this)
        val loadingViewModel = getLoadingViewModel()
        loadingViewModel?.loadingState?.observe(this, Observer {
            if (it) dialog?.show()
            else dialog?.dismiss()
        })

        loadingViewModel?.requestError?.observe(this, Observer {
            toast(it)
        })

        loadingViewModel?.tokenExprie?.observe(this, Observer {

        })

    }
}
