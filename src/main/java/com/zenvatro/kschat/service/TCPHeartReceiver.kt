/*
 * Receives the heartbeat alarm and starts HeartService, which sends the keep-alive and re-arms the
 * alarm.
 */
package com.zenvatro.kschat.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TCPHeartReceiver : BroadcastReceiver() {
    companion object {
        val RECEIVER_HEART_TAG = "RECEIVER_HEART_TAG"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with any other action are ignored.
        if (intent?.action == RECEIVER_HEART_TAG) {
            context?.startService(Intent(context, HeartService::class.java))
        }
    }
}
