package com.zenvatro.kschat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import org.greenrobot.eventbus.EventBus

class NewMsgClickBroadReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
       // Subscribers receive a plain String event and must match on this exact text.
       EventBus.getDefault().post("CLOSE_CHAT_ACTIVITY")
    }
}
