/*
 * Turns connectivity broadcasts into EventBus posts: each CONNECTIVITY_ACTION asks NetUtil for the
 * current state and posts it once, even when the state has not changed.
 */
package com.zenvatro.kschat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.zenvatro.kschat.NetworkEvent
import com.zenvatro.kschat.util.NetUtil

import org.greenrobot.eventbus.EventBus

/**
 * 网络变化广播：把当前网络状态作为 NetworkEvent 发出，状态值同 NetUtil.getNetWorkState
 * (-1 无网络，0 移动网络，1 WIFI)。
 */
class NetBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent gives a null action and posts nothing.
        if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            EventBus.getDefault().post(NetworkEvent(NetUtil.getNetWorkState(context)))
        }
    }
}
