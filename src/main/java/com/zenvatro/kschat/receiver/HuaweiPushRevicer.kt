/*
 * Relays Huawei push SDK callbacks to listeners inside the app. Each override packs its result
 * into an Intent and hands it to every IPushCallback in the companion's shared list. onToken also
 * posts the token on EventBus as a RegistPushTokenInfo. ACTION_TOKEN intents carry the raw token
 * under the same key as their action, and ACTION_UPDATEUI intents carry a readable "log" string.
 * Nothing is queued, so a listener sees only the callbacks that arrive after it registers.
 */
package com.zenvatro.kschat.receiver

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.huawei.hms.support.api.push.PushReceiver
import com.zenvatro.kschat.RegistPushTokenInfo

import java.nio.charset.Charset

import org.greenrobot.eventbus.EventBus

class HuaweiPushRevicer : PushReceiver() {

    /**
     * Sends two intents in order, the token first and then a log line, and only then posts on
     * EventBus. belongId is used only in the log text, and it prints as null when the extras lack
     * it.
     */
    override fun onToken(context: Context, token: String, extras: Bundle) {
        val belongId = extras.getString("belongId")

        val action2TokenIntent = Intent()
        action2TokenIntent.action = ACTION_TOKEN
        action2TokenIntent.putExtra(ACTION_TOKEN, token)
        callBack(action2TokenIntent)

        val logIntent = Intent()
        logIntent.action = ACTION_UPDATEUI
        logIntent.putExtra("log", "belongId is:$belongId Token is:$token")
        callBack(logIntent)
        EventBus.getDefault().post(RegistPushTokenInfo(token))
    }

    /**
     * Decodes the payload as UTF-8 and reports it only as a log intent. A decoding exception also
     * becomes a log intent, so nothing propagates back to the SDK. The method returns false in
     * both cases.
     */
    override fun onPushMsg(context: Context, msg: ByteArray, bundle: Bundle): Boolean {
        try {
            val content = String(msg, Charset.forName("UTF-8"))
            val log = "Receive a push pass message with the message:$content"

            val intent = Intent()
            intent.action = ACTION_UPDATEUI
            intent.putExtra("log", log)
            callBack(intent)
        } catch (e: Exception) {
            val intent = Intent()
            intent.action = ACTION_UPDATEUI
            intent.putExtra("log", "Receive push pass message, exception:${e.message}")
            callBack(intent)
        }

        return false
    }

    override fun onEvent(context: Context, event: PushReceiver.Event, extras: Bundle) {
        val intent = Intent()
        intent.action = ACTION_UPDATEUI
        var notifyId = 0

        // Only opened or button-click events read pushNotifyId. For any other event notifyId stays
        // 0 and is logged as 0. Example: an opened event with pushNotifyId 7 cancels notification
        // 7 and logs notifyId:7.
        if (PushReceiver.Event.NOTIFICATION_OPENED == event ||
            PushReceiver.Event.NOTIFICATION_CLICK_BTN == event) {
            notifyId = extras.getInt("pushNotifyId", 0)

            if (notifyId != 0) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(notifyId)
            }
        }
        val log = "Received event,notifyId:$notifyId msg:" + extras.getString("pushMsg")
        intent.putExtra("log", log)
        callBack(intent)
        // The SDK's own handling runs after the listeners have been notified.
        super.onEvent(context, event, extras)
    }

    override fun onPushState(context: Context, pushState: Boolean) {
        val log = "The Push connection status is:$pushState"
        val intent = Intent()
        intent.action = ACTION_UPDATEUI
        intent.putExtra("log", log)
        callBack(intent)
    }

    interface IPushCallback {
        fun onReceive(intent: Intent)
    }

    companion object {
        const val TAG = "HuaweiPushRevicer"
        const val ACTION_TOKEN = "action.updateToken"
        const val ACTION_UPDATEUI = "action.updateUI"

        /**
         * Shared by all receiver instances. A callback added twice is stored twice and gets each
         * intent twice, and one unregister call removes only one copy.
         */
        private val pushCallbacks = mutableListOf<IPushCallback>()
        private val CALLBACK_LOCK = Object()

        fun registerPushCallback(callback: IPushCallback) {
            synchronized(CALLBACK_LOCK) {
                pushCallbacks.add(callback)
            }
        }

        fun unRegisterPushCallback(callback: IPushCallback?) {
            synchronized(CALLBACK_LOCK) {
                pushCallbacks.remove(callback)
            }
        }

        /**
         * Delivers on the calling thread while holding CALLBACK_LOCK, so registration and removal
         * wait until every listener has returned.
         */
        private fun callBack(intent: Intent) {
            synchronized(CALLBACK_LOCK) {
                for (callback in pushCallbacks) {
                    callback?.onReceive(intent)
                }
            }
        }
    }
}
