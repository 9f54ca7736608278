/*
 * Listens for Xiaomi push command results. When a register command succeeds with result code 0, it
 * takes the first command argument as the registration id and posts it on EventBus as a
 * RegistPushTokenInfo, the same event the Huawei receiver posts for its token.
 */
package com.zenvatro.kschat.receiver

import android.content.Context

import com.zenvatro.kschat.RegistPushTokenInfo
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

import org.greenrobot.eventbus.EventBus

class MiPushReceiver : PushMessageReceiver() {
    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        super.onReceiveRegisterResult(context, message)
        val CMD_REGISTER = "register"
        if (CMD_REGISTER == message?.command) {
            if (message?.resultCode == 0L) {
                val commandArguments = message.commandArguments
                // A missing or empty argument list yields null, and then nothing is posted.
                val mRegId = if(commandArguments != null && commandArguments.size > 0) commandArguments.get(0) else null
                if(mRegId != null){
                    EventBus.getDefault().post(RegistPushTokenInfo(mRegId))
                }
            }
        }
    }
}
