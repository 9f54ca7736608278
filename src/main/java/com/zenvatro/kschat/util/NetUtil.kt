/*
 * Reports whether the device has a Wi-Fi connection, some other connection, or none. It uses the
 * application context stored by init() unless the caller passes a context.
 */
package com.zenvatro.kschat.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Network state from ConnectivityManager.
 */
object NetUtil {

    const val NETWORK_NONE = -1
    const val NETWORK_MOBILE = 0
    const val NETWORK_WIFI = 1

    private var context: Context? = null

    /**
     * Keeps the application context for getNetWorkState().
     */
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * NETWORK_NONE (-1) without a connected network, NETWORK_WIFI (1) on Wi-Fi, NETWORK_MOBILE (0)
     * on any other connection.
     */
    @Suppress("DEPRECATION")
    fun getNetWorkState(context: Context? = this.context): Int {
        // Without init() and without an argument, context is null, so manager and info stay null
        // and the result is NETWORK_NONE.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        if (info == null || !info.isConnected) return NETWORK_NONE
        // Any connected type other than Wi-Fi counts as NETWORK_MOBILE.
        return if (info.type == ConnectivityManager.TYPE_WIFI) NETWORK_WIFI else NETWORK_MOBILE
    }
}
