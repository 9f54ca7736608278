package com.zenvatro.kschat.ui

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.lastToast
import com.zenvatro.kschat.server.Backend
import com.zenvatro.kschat.signIn
import com.zenvatro.kschat.waitUntil
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun passwordLoginSavesTheUserAndTokenOpensTheDatabaseAndShowsMain() {
        val main = signIn("13800000001")
        assertEquals("13800000001", MyApp.userInfo!!.loginName)
        assertNotNull(MyApp.token!!.token)
        assertNotNull(MyApp.chatDB)
        assertFalse(main.isFinishing)
    }

    @Test
    fun emptyPhoneEmptyPasswordUntickedAgreementAndWrongPasswordEachStopTheLogin() {
        Backend.startOnce()
        MyApp.token = null
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.al_loginView.performClick()
        assertEquals("手机号不能为空", lastToast())
        login.al_userNameEdit.setText("13800000001")
        login.al_loginView.performClick()
        assertEquals("密码不能为空", lastToast())
        login.al_passwordEdit.setText("wrong")
        login.al_loginView.performClick()
        assertEquals("请勾选隐私政策和服务条款", lastToast())
        login.al_agreeChx.isChecked = true
        login.al_loginView.performClick()
        waitUntil("the answer") { login.al_loginView.isEnabled }
        assertEquals("手机号或密码错误", lastToast())
        assertFalse(login.isFinishing)
        assertEquals(null, MyApp.token)
    }
}
