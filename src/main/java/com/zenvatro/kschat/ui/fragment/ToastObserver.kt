/*
 * Shows each emitted String as a toast on the given Context.
 */
package com.zenvatro.kschat.ui.fragment

import android.content.Context
import androidx.lifecycle.Observer

import com.zenvatro.kschat.toast

class ToastObserver (private val ctx:Context):Observer<String> {
    override fun onChanged(t: String) {
        ctx.toast(t)
    }
}
