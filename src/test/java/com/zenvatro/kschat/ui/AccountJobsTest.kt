package com.zenvatro.kschat.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.zenvatro.kschat.HttpLoginResult
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.PeerClient
import com.zenvatro.kschat.R
import com.zenvatro.kschat.lastToast
import com.zenvatro.kschat.next
import com.zenvatro.kschat.server.Backend
import com.zenvatro.kschat.service.HeartService
import com.zenvatro.kschat.service.TCPHeartReceiver
import com.zenvatro.kschat.signIn
import com.zenvatro.kschat.ui.custom.ConfirmDialog
import com.zenvatro.kschat.ui.custom.ConfirmOrCancelDialog
import com.zenvatro.kschat.ui.custom.UpdataDialog
import com.zenvatro.kschat.waitUntil
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_modify_edit.*
import kotlinx.android.synthetic.main.activity_modify_phone.*
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("kschat_pref", Context.MODE_PRIVATE)

    @Before
    fun fresh() {
        // the app's statics outlive a test: a fresh event bus and activity list, no socket from before
        ReflectionHelpers.setStaticField(EventBus::class.java, "defaultInstance", null)
        MyApp.allActivitys.clear()
        Backend.startOnce()
    }

    @After
    fun dropSocket() {
        MyApp.chatServer?.finalDisconnect()
        MyApp.tcpConnected = false
    }

    private fun tab(main: MainActivity, index: Int): View {
        (main.findViewById<LinearLayout>(R.id.am_bottomLayout)).getChildAt(index).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return main.tabs[index].fragment.requireView()
    }

    private fun row(personal: View, name: String): View {
        val rows = personal.findViewById<LinearLayout>(R.id.fp_container)
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.ip_nameView)?.text == name }
    }

    private fun saved(): HttpLoginResult = Gson().fromJson(prefs.getString("loginInfo", ""), HttpLoginResult::class.java)

    /** Builds what the activity started for a result, and hands its result back as Android would. */
    private fun <T : Activity> Activity.forResult(type: Class<T>, act: (T) -> Unit) {
        val started = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(type.name, started.component!!.className)
        val screen = Robolectric.buildActivity(type, started).setup().get()
        act(screen)
        waitUntil("${type.simpleName} to finish") { screen.isFinishing }
        shadowOf(this).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun awaitSocketLogin() = waitUntil("the socket login") { MyApp.tcpConnected }

    @Test
    fun smsLoginCountsDownRefusesAWrongCodeAndLogsInWithTheSentOne() {
        MyApp.token = null
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.al_valiCodeView.performClick()
        login.al_userNameEdit.setText("13800000002")
        login.al_agreeChx.isChecked = true
        login.al_loginView.performClick()
        assertEquals("验证码不能为空", lastToast())
        login.al_getValiCodeView.performClick()
        waitUntil("the code") { lastToast() == "发送成功" }
        assertFalse(login.al_getValiCodeView.isEnabled)
        assertTrue(login.al_getValiCodeView.text.endsWith("秒后重新获取"))
        val code = Backend.smsCode("13800000002")
        login.al_passwordEdit.setText(if (code == "000000") "111111" else "000000")
        login.al_loginView.performClick()
        waitUntil("the refusal") { lastToast() == "验证码错误" }
        assertNull(MyApp.token)
        login.al_passwordEdit.setText(code)
        login.al_loginView.performClick()
        waitUntil("login") { login.isFinishing }
        login.next(MainActivity::class.java)
        assertEquals("13800000002", MyApp.userInfo!!.loginName)
    }

    @Test
    fun splashKeepsAValidLoginRefreshesOneNearExpiryAndDropsAnExpiredOrRefusedOne() {
        signIn("13800000001")
        val fmt = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        fun splashWith(sigUntil: String, token: String? = null): SplashActivity {
            val info = saved()
            info.token = info.token!!.copy(sigUntil = sigUntil, token = token ?: info.token!!.token)
            prefs.edit().putString("loginInfo", Gson().toJson(info)).commit()
            MyApp.userInfo = null
            MyApp.chatDB = null
            return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        }
        val far = fmt.format(Date(System.currentTimeMillis() + 10L * 24 * 3600 * 1000))
        var splash = splashWith(far)
        waitUntil("the main screen") { splash.isFinishing }
        var next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("refreshToken", true))
        assertEquals("13800000001", MyApp.userInfo!!.loginName)
        assertTrue(MyApp.chatDB != null)

        val near = fmt.format(Date(System.currentTimeMillis() + 3600 * 1000))
        splash = splashWith(near)
        waitUntil("the main screen") { splash.isFinishing }
        next = shadowOf(splash).nextStartedActivity
        assertTrue(next.getBooleanExtra("refreshToken", false))
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        waitUntil("the refresh") { saved().token!!.sigUntil != near }
        assertEquals(saved().token, MyApp.token)
        assertTrue(Date(MyApp.token!!.sigUntil).time - System.currentTimeMillis() > 48L * 3600 * 1000)

        splash = splashWith(fmt.format(Date(System.currentTimeMillis() - 60 * 1000)))
        waitUntil("the login screen") { splash.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // a token the server doesn't know: logged out, the app closes
        splash = splashWith(far, "not-a-token")
        waitUntil("the splash to close") { splash.isFinishing }
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals("", prefs.getString("loginInfo", ""))
        assertNull(MyApp.token)
    }

    @Test
    fun mainShellShowsFourTabsLogsInOnTheSocketAndReconnectsWhenTheNetworkComesBack() {
        val main = signIn("13800000001")
        val bar = main.findViewById<LinearLayout>(R.id.am_bottomLayout)
        assertEquals(listOf("消息", "通讯录", "工作台", "我的"),
            (0 until bar.childCount).map { bar.getChildAt(it).findViewById<TextView>(R.id.main_btn_text_id).text })
        val state = main.tabs[0].fragment.requireView().findViewById<TextView>(R.id.fi_pcStateView)
        awaitSocketLogin()
        waitUntil("the banner to go") { state.visibility == View.GONE }
        assertTrue(tab(main, 3).isShown && !main.tabs[0].fragment.requireView().isShown)

        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil("the disconnect") { !MyApp.tcpConnected && state.text == "网络连接已断开" && state.visibility == View.VISIBLE }
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        awaitSocketLogin()
        waitUntil("the banner to go") { state.visibility == View.GONE }
    }

    @Test
    fun loginElsewhereLogsOutTellsSoAndLeadsToLogin() {
        signIn("13800000002")
        awaitSocketLogin()
        PeerClient("13800000002").use {
            waitUntil("the notice") { ShadowDialog.getLatestDialog() is ConfirmDialog }
            val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
            assertEquals("您的账号已在其他地方登录", dialog.findViewById<TextView>(R.id.dcs_contentView).text)
            assertNull(MyApp.userInfo)
            assertEquals("", prefs.getString("loginInfo", ""))
            val last = MyApp.allActivitys.last()
            dialog.okBtn!!.performClick()
            assertEquals(LoginActivity::class.java.name, shadowOf(last).nextStartedActivity.component!!.className)
            assertTrue(last.isFinishing)
        }
    }

    @Test
    fun logOutClearsThePushTokenAndTheNextStartAsksForLogin() {
        val main = signIn("13800000003")
        val uid = MyApp.userInfo!!.uid!!
        row(tab(main, 3), "退出").performClick()
        val dialog = ShadowDialog.getLatestDialog() as ConfirmOrCancelDialog
        dialog.okBtn!!.performClick()
        waitUntil("logout") { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("", Backend.seen("phoneToken", uid))
        assertNull(MyApp.userInfo)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil("the login screen") { splash.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun nicknameAndSignatureEditsReachTheServerAndShow() {
        val main = signIn("13800000004")
        val me = tab(main, 3)
        me.findViewById<TextView>(R.id.fp_userNameView).performClick()
        main.forResult(ModifyEditActivity::class.java) {
            assertEquals("刘洋", it.ame_editView.text.toString())
            it.ame_editView.setText("刘洋2")
            it.findViewById<View>(R.id.ct_okView).performClick()
        }
        waitUntil("the new name") { me.findViewById<TextView>(R.id.fp_userNameView).text == "刘洋2" }
        me.findViewById<TextView>(R.id.fp_signView).performClick()
        main.forResult(ModifyEditActivity::class.java) {
            it.ame_editView.setText("新签名")
            it.findViewById<View>(R.id.ct_okView).performClick()
        }
        waitUntil("the new sign") { me.findViewById<TextView>(R.id.fp_signView).text == "新签名" }
        assertEquals("刘洋2", saved().user!!.name)
        // what the server now holds, as the splash asks it
        MyApp.userInfo = null
        val vm = com.zenvatro.kschat.vm.UserOperateViewModel()
        vm.getCurrentUser()
        waitUntil("the current user") { vm.userInfo.value != null }
        assertEquals("刘洋2" to "新签名", vm.userInfo.value!!.name to vm.userInfo.value!!.sign)
    }

    @Test
    fun aPickedAvatarIsUploadedAndBecomesThePicture() {
        val main = signIn("13800000004")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        tab(main, 3).findViewById<ImageView>(R.id.fp_headView).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        val jpg = File(app.cacheDir, "me.jpg")
        jpg.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpg)))
        waitUntil("the new picture") { MyApp.userInfo!!.pic!!.contains(":19702/files/") }
        assertEquals(MyApp.userInfo!!.pic, saved().user!!.pic)
    }

    @Test
    fun phoneChangeWithAnSmsCodeShowsTheNewNumber() {
        val main = signIn("13800000003")
        val me = tab(main, 3)
        row(me, "手机号").performClick()
        main.forResult(ModifyPhoneActivity::class.java) {
            it.ame_phoneView.setText("1380000000")
            it.ame_getSmsView.performClick()
            assertEquals("手机号码格式不正确", lastToast())
            Thread.sleep(700) // the button takes one tap in 600 ms
            it.ame_phoneView.setText("13900000003")
            it.ame_getSmsView.performClick()
            waitUntil("the code") { Backend.smsCode("13900000003") != null && lastToast() == "发送成功" }
            it.ame_codeView.setText(Backend.smsCode("13900000003"))
            it.findViewById<View>(R.id.ct_okView).performClick()
        }
        val phoneRow = row(me, "手机号").findViewById<TextView>(R.id.ip_descView)
        assertEquals("13900000003", phoneRow.text)
        assertEquals("13900000003", saved().user!!.loginName)
        // and back, for the other tests
        row(me, "手机号").performClick()
        main.forResult(ModifyPhoneActivity::class.java) {
            it.ame_phoneView.setText("13800000003")
            it.ame_getSmsView.performClick()
            waitUntil("the code") { Backend.smsCode("13800000003") != null }
            it.ame_codeView.setText(Backend.smsCode("13800000003"))
            it.findViewById<View>(R.id.ct_okView).performClick()
        }
    }

    @Test
    fun passwordChangeLetsTheNewOneLogInAndNotTheOld() {
        fun change(main: MainActivity, old: String, new: String, confirm: String = new): ModifyPwdActivity {
            row(tab(main, 3), "修改密码").performClick()
            val pwd = main.next(ModifyPwdActivity::class.java)
            val rows = pwd.findViewById<LinearLayout>(R.id.am_container)
            listOf(old, new, confirm).forEachIndexed { i, text -> rows.getChildAt(i * 2).findViewById<TextView>(R.id.ip_descView).text = text }
            pwd.findViewById<View>(R.id.ct_okView).performClick()
            return pwd
        }
        var main = signIn("13800000004")
        change(main, "123456", "abc", "abd")
        assertEquals("确认密码不一致", lastToast())
        val wrong = change(main, "000000", "abc")
        waitUntil("the refusal") { lastToast() == "原密码错误" }
        assertFalse(wrong.isFinishing)
        val pwd = change(main, "123456", "abc123")
        waitUntil("the change") { pwd.isFinishing }
        assertEquals("修改成功", lastToast())
        assertEquals("abc123", saved().user!!.password)
        main = signIn("13800000004", "abc123")
        change(main, "abc123", "123456").let { p -> waitUntil("the change back") { p.isFinishing } }
        MyApp.token = null
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.al_userNameEdit.setText("13800000004")
        login.al_passwordEdit.setText("abc123")
        login.al_agreeChx.isChecked = true
        login.al_loginView.performClick()
        waitUntil("the refusal") { lastToast() == "手机号或密码错误" }
        assertNull(MyApp.token)
    }

    @Test
    fun myQrCodeCarriesTheUserId() {
        val main = signIn("13800000001")
        tab(main, 3).findViewById<View>(R.id.fp_qrCodeView).performClick()
        val qr = main.next(QRCodeAccountActivity::class.java)
        val bitmap = (qr.findViewById<ImageView>(R.id.aqa_qrCodeView).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals("""{"type":"FRIEND","key":"u-1001"}""".let { Gson().fromJson(it, Map::class.java) },
            Gson().fromJson(String(android.util.Base64.decode(text, 0)), Map::class.java))
        assertEquals("张伟", qr.findViewById<TextView>(R.id.aqa_nameView).text)
    }

    @Test
    fun agreementPrivacyAboutAndUpdateLogOpenInWebActivity() {
        fun clickSpan(view: TextView, text: String) {
            val spanned = view.text as Spanned
            spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
                .first { spanned.substring(spanned.getSpanStart(it), spanned.getSpanEnd(it)).contains(text) }.onClick(view)
        }
        fun opened(from: Activity, path: String, title: String) {
            val web = from.next(WebActivity::class.java)
            assertEquals("http://${System.getProperty("kschat.host", "127.0.0.1")}:19703$path",
                shadowOf(web.findViewById<android.widget.FrameLayout>(R.id.aw_webView).getChildAt(0) as android.webkit.WebView).lastLoadedUrl)
            assertEquals(title, web.findViewById<TextView>(R.id.ct_titleView).text)
        }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        clickSpan(login.al_agreeChx, "隐私政策"); opened(login, "/private/", "隐私政策")
        clickSpan(login.al_agreeChx, "服务条款"); opened(login, "/agreement/", "服务条款")
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val rows = about.findViewById<LinearLayout>(R.id.aa_container)
        rows.getChildAt(0).performClick(); opened(about, "/about/", "关于昆政信")
        rows.getChildAt(2).performClick(); opened(about, "/blog/", "更新日志")
        clickSpan(about.findViewById(R.id.aa_protocolView), "隐私政策"); opened(about, "/private/", "隐私政策")
        clickSpan(about.findViewById(R.id.aa_protocolView), "服务条款"); opened(about, "/agreement/", "服务条款")
    }

    @Test
    fun anUpToDateAppShowsNoUpdateAndAnOlderOneDownloadsTheNewVersion() {
        signIn("13800000001")
        val end = System.currentTimeMillis() + 3000
        waitUntil("the version check") { System.currentTimeMillis() > end }
        assertFalse(ShadowDialog.getLatestDialog() is UpdataDialog)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 15
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        signIn("13800000001")
        waitUntil("the update dialog") { ShadowDialog.getLatestDialog() is UpdataDialog }
        val dialog = ShadowDialog.getLatestDialog() as UpdataDialog
        assertFalse(shadowOf(dialog as Dialog).isCancelable)
        dialog.okBtn.performClick()
        waitUntil("the download") { dialog.okBtn.text == "下载完成" }
        assertEquals("kschat 16", com.zenvatro.kschat.util.CommonUtil.getUpdateApkFile().readText())
    }

    @Test
    fun appCenterShowsTheAppsAndOpensOneWithTheToken() {
        val main = signIn("13800000001")
        val pager = tab(main, 2).findViewById<androidx.viewpager.widget.ViewPager>(R.id.fa_appViewPager)
        waitUntil("the apps") { (pager.adapter?.count ?: 0) > 0 }
        val grid = pager.getChildAt(0) as android.widget.GridLayout
        assertEquals(3, grid.childCount)
        val first = grid.getChildAt(0) as LinearLayout
        assertEquals("通知公告", (first.getChildAt(1) as TextView).text)
        first.performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.endsWith("/app/notice/?token=" + MyApp.token!!.token))
    }

    @Test
    fun thePushServicesTokenReachesTheServer() {
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        try {
            signIn("13800000002")
            val regId = app.getSharedPreferences("mipush", Context.MODE_PRIVATE)
            waitUntil("the push token") { Backend.seen("phoneToken", "u-1002") == regId.getString("regId", null) }
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "unknown")
        }
    }

    @Test
    fun heartServiceSendsKeepAliveWhileLoggedInAndTheAlarmReceiverRestartsIt() {
        signIn("13800000001")
        awaitSocketLogin()
        fun count() = Backend.seen("keepAlive", "u-1001")?.toLong() ?: 0
        val before = count()
        Robolectric.buildService(HeartService::class.java).create().startCommand(0, 1)
        waitUntil("a keep-alive") { count() > before }
        val alarm = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).nextScheduledAlarm
        val fired = shadowOf(alarm!!.operation).savedIntent
        assertEquals(TCPHeartReceiver.RECEIVER_HEART_TAG, fired.action)
        shadowOf(app).clearStartedServices()
        TCPHeartReceiver().onReceive(app, fired)
        assertEquals(HeartService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
