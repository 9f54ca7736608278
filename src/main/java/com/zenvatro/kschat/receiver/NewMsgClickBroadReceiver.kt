package com.zenvatro.kschat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zenvatro.kschat.EventMessage
import org.greenrobot.eventbus.EventBus

class NewMsgClickBroadReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
       // ChatActivity subscribes to EventMessage and closes on this tag.
       EventBus.getDefault().post(EventMessage("CLOSE_CHAT_ACTIVITY"))
    }
}
