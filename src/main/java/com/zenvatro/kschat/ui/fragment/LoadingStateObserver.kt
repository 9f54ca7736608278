/*
 * When true arrives, the fragment's dialog is shown; when false arrives, it is dismissed. If the
 * dialog is null, nothing happens.
 */
package com.zenvatro.kschat.ui.fragment

import androidx.lifecycle.Observer

class LoadingStateObserver(private val fragment: BaseLoadingFragment) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        if (t)
            fragment.dialog?.show()
        else
            fragment.dialog?.dismiss()
    }


}
