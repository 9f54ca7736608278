/*
 * Runs the chat keep-alive: each start reconnects if needed and sends a keep-alive, but only when
 * a user is logged in. It then arms an exact alarm 20 seconds ahead that fires TCPHeartReceiver.
 * That receiver starts this service again, which forms a repeating loop.
 */
package com.zenvatro.kschat.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.AlarmManagerCompat
import com.zenvatro.kschat.MyApp

class HeartService : Service() {
    val alarmManager: AlarmManager by lazy {
        getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }
    //二十秒
    private val CONTANT_TCP_HEART_TIME = 20 * 1000

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        //发送长连接
        if (MyApp.userInfo != null) {
            // If chatServer is null, isNeedConnect is never reached and the safe calls do nothing.
            if (MyApp.chatServer == null || MyApp.chatServer?.isNeedConnect()!!) {
                MyApp.chatServer?.connect()
            }
            MyApp.chatServer?.sendKeepAlive()
        }

        val longSender = Intent(this, TCPHeartReceiver::class.java)
        longSender.setAction(TCPHeartReceiver.RECEIVER_HEART_TAG)
        val pendingIntent = PendingIntent.getBroadcast(this, 0, longSender, PendingIntent.FLAG_UPDATE_CURRENT)
        // Canceling the matching PendingIntent first keeps only one alarm pending, even when
        // starts overlap.
        alarmManager.cancel(pendingIntent)
        AlarmManagerCompat.setExactAndAllowWhileIdle(
            alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + CONTANT_TCP_HEART_TIME, pendingIntent)

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
