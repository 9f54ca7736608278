/*
 * Base class for the app's screens that gives each subclass preference-backed properties, status
 * bar styling, notification builders and an entry in MyApp.allActivitys. onCreate adds the
 * activity to that shared collection and onDestroy removes it, so the collection tracks activities
 * between those two callbacks. Each time a subclass screen comes to the front, onResume cancels
 * the message notification identified by a fixed constant id. The two notification helpers set up
 * the builder the same way and differ only in the PendingIntent they attach.
 */
package com.zenvatro.kschat.ui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import com.zenvatro.kschat.Constants
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.SharedPref
import crossoverone.statuslib.StatusUtil

/**
 * description:Activity基类
 */
abstract class BaseActivity : AppCompatActivity() {


    /**
     * Reads and writes go through the SharedPref delegate under the named key, with an empty
     * string as the default.
     */
    var loginInfoShareRef: String by SharedPref(this, "loginInfo", "")
    var lastUserNameShareRef: String by SharedPref(this, "lastUserName", "")
    var friendsShareRef: String by SharedPref(this, "friendsInfo", "")
    var bannerShareRef: String by SharedPref(this, "banner", "")

    /**
     * Looked up on first use, when the activity already has a context.
     */
    val notificationManager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }






    /**
     * Holds the isBlack flag from the most recent setStatus or setFitWindowStatus call.
     */
    var isblack = false
    var istransparent = false
    /**
     * Light bar means a white status bar color with isBlack set to true; the dark variant uses
     * black with false.
     */
    protected open fun setLightBar() = setStatus(Color.WHITE, true)
    protected open fun setDarkBar() = setStatus(Color.BLACK, false)
    protected var statusColor = 0
    /**
     * Stores the color and flag so that subclasses can read the current bar style later.
     */
    protected open fun setStatus(color: Int, isBlack: Boolean) {
        statusColor = color
        isblack = isBlack
        StatusUtil.setUseStatusBarColor(this, color)
        StatusUtil.setSystemStatus(this, false, isBlack)
    }

    /**
     * Uses a transparent bar color and, unlike setStatus, leaves statusColor unchanged.
     */
    protected open fun setFitWindowStatus(isBlack: Boolean) {
        isblack = isBlack
        StatusUtil.setUseStatusBarColor(this, Color.TRANSPARENT, Color.WHITE)
        StatusUtil.setSystemStatus(this, true, isBlack)
    }
    /**
     * Returns 0 when the platform has no status_bar_height dimension resource.
     */
    protected open fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var result = 0
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * The (View) signature matches what an XML onClick attribute needs.
     */
    fun onBackClick(view: View) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        notificationManager.cancel(Constants.CONTANT_NOTICATION_MSG_NOTIFY_ID)
    }

    protected   fun getNotification(ctx:Context?,title:String,content:String) : NotificationCompat.Builder {
        val builder : NotificationCompat.Builder
        // From API 26 a notification must belong to a channel; older versions set a priority
        // instead.
        if(Build.VERSION.SDK_INT >= 26){
            builder= NotificationCompat.Builder( ctx!!,Constants.CONTANT_NOTICATION_CHANNE_ID)
        }else{
            builder= NotificationCompat.Builder( ctx)
            builder.priority= NotificationCompat.PRIORITY_DEFAULT
        }

        builder.setContentTitle(title)
        builder.setContentText(content)
        // Tapping the notification opens SplashActivity in a new task.
        val notificationIntent = Intent(ctx, SplashActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0)
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setAutoCancel(true)
        return builder
    }

    protected  fun getNotificationBroadcast(ctx:Context?,title:String,content:String,intent: Intent) : NotificationCompat.Builder {
        val builder : NotificationCompat.Builder
        if(Build.VERSION.SDK_INT >= 26){
            builder= NotificationCompat.Builder( ctx!!,Constants.CONTANT_NOTICATION_CHANNE_ID)
        }else{
            builder= NotificationCompat.Builder( ctx)
            builder.priority= NotificationCompat.PRIORITY_DEFAULT
        }

        builder.setContentTitle(title)
        builder.setContentText(content)
        // The current time, cut to an Int, serves as the request code, so calls made at different
        // moments get separate PendingIntents instead of sharing one.
        val pendingIntent = PendingIntent.getBroadcast(ctx, System.currentTimeMillis().toInt(), intent, 0)
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setAutoCancel(true)
        return builder
    }







    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is paired with the removal in onDestroy.
        MyApp.allActivitys.add(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        MyApp.allActivitys.remove(this)
    }



}
