/*
 * Checks the first start with nothing saved. The manifest's application must be MyApp, the splash
 * screen must start LoginActivity after two seconds of looper time, and that screen, built from
 * the same intent, must show its login button and both fields.
 */
package com.zenvatro.kschat

import android.os.Looper
import com.zenvatro.kschat.ui.LoginActivity
import com.zenvatro.kschat.ui.SplashActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashWithNoSavedLoginLeadsToTheLoginForm() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApp)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        // isShown requires the view and every ancestor to be visible and attached.
        assertTrue(login.al_loginView.isShown && login.al_userNameEdit.isShown && login.al_passwordEdit.isShown)
    }
}
