/*
 * Shared helpers for the Robolectric tests: waiting on the paused main looper, reading the last
 * toast, following started activities, signing in through the real login screen, and clearing app
 * state between tests. signIn relies on waitUntil and next. startSignedOut resets the static MyApp
 * fields in a set order before creating a new chat server.
 */
package com.zenvatro.kschat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Toast
import com.zenvatro.kschat.server.Backend
import org.greenrobot.eventbus.EventBus
import org.robolectric.RuntimeEnvironment
import com.zenvatro.kschat.ui.LoginActivity
import com.zenvatro.kschat.ui.MainActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the main looper, with its clock, until cond holds: the app's work runs on real threads and posts back. */
fun waitUntil(what: String = "condition", seconds: Int = 15, cond: () -> Boolean) {
    // Each round advances looper time by 50 ms and then sleeps 50 ms of real time, so the default
    // 15 seconds give 300 rounds.
    repeat(seconds * 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // The condition is checked right after the looper runs, so results posted back are seen in
        // the same round.
        if (cond()) return
        Thread.sleep(50)
    }
    fail("timed out waiting for $what")
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** The activity an activity started last, built and set up as Android would. */
fun <T : Activity> Activity.next(type: Class<T>): T {
    // nextStartedActivity removes the intent it returns, so it cannot be matched twice.
    val intent: Intent = shadowOf(this).nextStartedActivity ?: throw AssertionError("nothing was started")
    check(intent.component!!.className == type.name) { "started ${intent.component!!.className}, not ${type.name}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Logs in on the login screen with a user of the backend stand-in's data file; gives the main screen. */
fun signIn(phone: String, password: String = "123456"): MainActivity {
    Backend.startOnce()
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.al_userNameEdit.setText(phone)
    login.al_passwordEdit.setText(password)
    login.al_agreeChx.isChecked = true
    login.al_loginView.performClick()
    // LoginActivity finishes itself when login succeeds, so isFinishing marks the end of the
    // login.
    waitUntil("login") { login.isFinishing }
    return login.next(MainActivity::class.java)
}

/** Starts a test signed out: no socket, database or subscriber left over from an earlier test of the class. */
fun startSignedOut() {
    // The socket is disconnected before the reference is dropped, so the old connection does not
    // stay open.
    MyApp.chatServer?.disConnect()
    MyApp.chatServer = null
    MyApp.chatDB?.close()
    MyApp.chatDB = null
    MyApp.userInfo = null
    MyApp.tcpConnected = false
    // a fresh bus: the old one holds earlier tests' subscribers, and its main-thread poster may wait on a looper since reset
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    MyApp.getChatServer(RuntimeEnvironment.getApplication())
}
