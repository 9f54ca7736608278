/*
 * Robolectric tests of account flows against Backend: SMS and password login, the splash screen's
 * token check, the main tabs and socket state, being logged in elsewhere, profile edits, phone and
 * password changes, the QR card, web pages, forced update, the app center, push registration and
 * the heartbeat. Each test signs in through the real login screen and waits on the paused looper
 * with waitUntil. @Before gives a fresh event bus and activity list, and @After drops the socket.
 */
package com.zenvatro.kschat.ui

import android.Manifest.permission.*
import android.app.*
import android.content.*
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.net.*
import android.os.*
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.*
import com.google.gson.Gson
import com.google.zxing.*
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.zenvatro.kschat.*
import com.zenvatro.kschat.server.Backend
import com.zenvatro.kschat.service.*
import com.zenvatro.kschat.ui.custom.*
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.vm.UserOperateViewModel
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_modify_edit.*
import kotlinx.android.synthetic.main.activity_modify_phone.ame_codeView as code
import kotlinx.android.synthetic.main.activity_modify_phone.ame_getSmsView
import kotlinx.android.synthetic.main.activity_modify_phone.ame_phoneView as phone
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.text.SimpleDateFormat
import java.util.*

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    // These are getters, not stored values, so each use reaches the current test's application and
    // its preferences.
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("kschat_pref", Context.MODE_PRIVATE)

    @Before
    fun fresh() {
        // the app's statics outlive a test: a fresh event bus and activity list
        ReflectionHelpers.setStaticField(EventBus::class.java, "defaultInstance", null)
        MyApp.allActivitys.clear()
        // The backend must be running before any login.
        Backend.startOnce()
    }

    @After
    fun dropSocket() {
        // With finalDisconnect and a false flag, awaitSocketLogin in the next test waits for a new
        // login.
        MyApp.chatServer?.finalDisconnect()
        MyApp.tcpConnected = false
    }

    private fun tab(main: MainActivity, index: Int): View {
        // Clicking a bottom-bar child switches the tab; idle() runs the fragment transaction
        // before the view is read.
        main.findViewById<LinearLayout>(R.id.am_bottomLayout).getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // requireView throws if the tab's fragment has no view.
        return main.tabs[index].fragment.requireView()
    }

    // first throws NoSuchElementException when no row has that label, so the test fails at the
    // lookup.
    private fun row(me: View, name: String): View = me.findViewById<LinearLayout>(R.id.fp_container).let { rows ->
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.ip_nameView)?.text == name }
    }

    // The login the app saved in its preferences under loginInfo.
    private fun saved(): HttpLoginResult = Gson().fromJson(prefs.getString("loginInfo", ""), HttpLoginResult::class.java)

    // Removes the started intent it reads, so each call sees a new one; gives null when nothing
    // was started.
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Runs the screen started for a result; its result goes back as Android would hand it. */
    private fun <T : Activity> Activity.forResult(type: Class<T>, act: (T) -> Unit) {
        // This is the intent the screen was started with; receiveResult matches it again so the
        // caller's onActivityResult runs.
        val started = shadowOf(this).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(type, started).setup().get()
        act(screen)
        waitUntil("${type.simpleName} to finish") { screen.isFinishing }
        // The result code and data are what the screen set before finishing.
        shadowOf(this).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private inline fun <reified T : Activity> open() = Robolectric.buildActivity(T::class.java).setup().get()

    private fun awaitSocketLogin() = waitUntil("the socket login") { MyApp.tcpConnected }

    @Test
    fun smsLoginRefusesAWrongCode() {
        // Clears any token left from a sign-in earlier in the class.
        MyApp.token = null
        val login = open<LoginActivity>()
        // Switches the form to code login; the password field then takes the SMS code.
        login.al_valiCodeView.performClick()
        login.al_userNameEdit.setText("13800000002")
        login.al_agreeChx.isChecked = true
        login.al_getValiCodeView.performClick()
        waitUntil("the code") { lastToast() == "发送成功" }
        // After a send, the button is disabled and counts down with a seconds suffix.
        assertTrue(!login.al_getValiCodeView.isEnabled && login.al_getValiCodeView.text.endsWith("秒后重新获取"))
        val code = Backend.smsCode("13800000002")
        // Any code but the real one: if the real one is all zeros, all ones are used, so the two
        // always differ.
        login.al_passwordEdit.setText(if (code == "000000") "111111" else "000000")
        login.al_loginView.performClick()
        waitUntil("the refusal") { lastToast() == "验证码错误" }
        // The real code still logs in after a refusal.
        login.al_passwordEdit.setText(code)
        login.al_loginView.performClick()
        waitUntil("login") { login.isFinishing }
        login.next(MainActivity::class.java)
        assertEquals("13800000002", MyApp.userInfo!!.loginName)
    }

    @Test
    fun splashChecksAndRefreshesTheSavedToken() {
        signIn("13800000001")
        // A shareFile extra is passed through to the screen the splash starts.
        val share = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java).putExtra("shareFile", "/a.txt")).setup().get()
        waitUntil("the share jump") { share.isFinishing }
        assertEquals("/a.txt", shadowOf(share).nextStartedActivity.getStringExtra("shareFile"))
        // Rewrites the saved token to expire the given number of hours from now, optionally
        // swapping the token itself. It also clears userInfo and chatDB, so the splash must
        // restore them.
        fun splashWith(hours: Int, token: String? = null): SplashActivity {
            val info = saved()
            // The format in which the app saves sigUntil.
            val sigUntil = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date(System.currentTimeMillis() + hours * 3600_000L))
            info.token = info.token!!.copy(sigUntil = sigUntil, token = token ?: info.token!!.token)
            prefs.edit().putString("loginInfo", Gson().toJson(info)).commit()
            MyApp.userInfo = null
            MyApp.chatDB = null
            return open<SplashActivity>().also { s -> waitUntil("the splash") { s.isFinishing } }
        }
        // With 240 hours left, the splash goes straight to the main screen and asks for no
        // refresh.
        var next = shadowOf(splashWith(240)).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("refreshToken", true))
        assertTrue(MyApp.userInfo!!.loginName == "13800000001" && MyApp.chatDB != null)
        val secrets = listOf(saved().token!!.token!!, "123456")
        // Neither the token nor the password may appear in any SplashActivity log line.
        assertTrue(ShadowLog.getLogsForTag("SplashActivity").none { log -> secrets.any { it in log.msg } })

        // With one hour left, main is asked to refresh; the refreshed token must be saved and must
        // equal MyApp.token.
        next = shadowOf(splashWith(1)).nextStartedActivity
        assertTrue(next.getBooleanExtra("refreshToken", false))
        val near = saved().token!!.sigUntil
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        // The wait compares against the old expiry, so it ends once a new one is saved.
        waitUntil("the refresh") { saved().token!!.sigUntil != near }
        assertEquals(saved().token, MyApp.token)

        // An expired token sends the user back to login.
        assertEquals(LoginActivity::class.java.name, started(splashWith(-1)))
        assertNull(started(splashWith(240, "no-such-token"))) // refused: logged out, the app closes
    }

    @Test
    fun mainShellTabsSocketLoginAndReconnect() {
        val main = signIn("13800000001")
        val bar = main.findViewById<LinearLayout>(R.id.am_bottomLayout)
        // The label of the profile tab.
        assertEquals("我的", bar.getChildAt(3).findViewById<TextView>(R.id.main_btn_text_id).text)
        val state = main.tabs[0].fragment.requireView().findViewById<TextView>(R.id.fi_pcStateView)
        awaitSocketLogin()
        // The banner on the first tab hides once the socket has logged in.
        waitUntil("the banner to go") { state.visibility == View.GONE }
        // Opening tab 3 hides the first tab, banner included.
        assertTrue(tab(main, 3).isShown && !state.isShown)
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        for (up in listOf(false, true)) {
            // A Wi-Fi network reported first as down, then as up; each change is broadcast as
            // CONNECTIVITY_ACTION.
            cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                if (up) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            // When down, the socket flag must be false and the banner must show the disconnected
            // text; when up, both must recover.
            waitUntil("the socket to follow") { MyApp.tcpConnected == up && (if (up) state.visibility == View.GONE else state.text == "网络连接已断开") }
        }
        val index = main.tabs[0].fragment // its view destroyed and made again, the fragment kept
        // Detaching and attaching destroy and remake the fragment's view, and the fragment must
        // still be registered on the bus afterwards.
        main.supportFragmentManager.beginTransaction().detach(index).commitNow()
        main.supportFragmentManager.beginTransaction().attach(index).commitNow()
        assertTrue(EventBus.getDefault().isRegistered(index))
    }

    @Test
    fun kickedWhenLoggedInElsewhere() {
        signIn("13800000002")
        awaitSocketLogin()
        // PeerClient makes a second login for the same phone; use closes its socket at the end.
        PeerClient("13800000002").use {
            waitUntil("the notice") { ShadowDialog.getLatestDialog() is ConfirmDialog }
            val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
            assertEquals("您的账号已在其他地方登录", dialog.findViewById<TextView>(R.id.dcs_contentView).text)
            // The user is already cleared while the notice is showing.
            assertNull(MyApp.userInfo)
            // The activity whose next start is checked after the click.
            val last = MyApp.allActivitys.last()
            // Confirming the notice starts login from that activity and finishes it.
            dialog.okBtn!!.performClick()
            assertEquals(LoginActivity::class.java.name, started(last))
            assertTrue(last.isFinishing)
        }
    }

    @Test
    fun logOutAndTheNextStartAsksForLogin() {
        val main = signIn("13800000003")
        // The logout row asks for confirmation first.
        row(tab(main, 3), "退出").performClick()
        (ShadowDialog.getLatestDialog() as ConfirmOrCancelDialog).okBtn!!.performClick()
        waitUntil("logout") { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, started(main))
        // After logout, the push token the backend recorded for this user is empty and the app
        // holds no user.
        assertTrue(Backend.seen("phoneToken", "u-1003") == "" && MyApp.userInfo == null)
        // With nothing saved, a new start now goes to login.
        val splash = open<SplashActivity>()
        waitUntil("the login screen") { splash.isFinishing }
        assertEquals(LoginActivity::class.java.name, started(splash))
    }

    @Test
    fun editNicknameAndSignature() {
        val main = signIn("13800000004")
        val me = tab(main, 3)
        // Each row opens ModifyEditActivity for a result, and the value typed there is sent back.
        for ((view, value) in listOf(R.id.fp_userNameView to "刘洋2", R.id.fp_signView to "新签名")) {
            me.findViewById<View>(view).performClick()
            main.forResult(ModifyEditActivity::class.java) {
                it.ame_editView.setText(value)
                it.findViewById<View>(R.id.ct_okView).performClick()
            }
            // The value must reach both the profile row and, checked below, the saved login.
            waitUntil("the new text") { me.findViewById<TextView>(view).text == value }
        }
        assertEquals("刘洋2" to "新签名", saved().user!!.name to saved().user!!.sign)
    }

    @Test
    fun avatarUploadAndAFailedUpload() {
        val main = signIn("13800000004")
        // Permissions are granted first so the picker opens without a prompt.
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)
        tab(main, 3).findViewById<ImageView>(R.id.fp_headView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker was started for a result; a real 8×8 JPEG in the cache directory is sent back
        // as its data.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        val jpg = File(app.cacheDir, "me.jpg")
        jpg.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpg)))
        // The new picture URL points at the backend's file store.
        waitUntil("the new picture") { MyApp.userInfo!!.pic!!.contains(":19702/files/") }
        val pic = MyApp.userInfo!!.pic
        assertEquals(pic, saved().user!!.pic)
        val files = (main.tabs[3].fragment as com.zenvatro.kschat.ui.fragment.PersonalFragment).fileNetViewModel
        // An upload with no file must set requestError and leave the picture as it was.
        files.uploadMedia("", emptyList()) // the server refuses an upload without a file
        waitUntil("the refusal") { files.requestError.value != null }
        assertEquals(pic, MyApp.userInfo!!.pic)
    }

    @Test
    fun changePhoneWithSmsCode() {
        val main = signIn("13800000003")
        val me = tab(main, 3)
        for (to in listOf("13900000003", "13800000003")) { // and back, for the other tests
            row(me, "手机号").performClick()
            main.forResult(ModifyPhoneActivity::class.java) {
                it.phone.setText("12" + to.drop(2)) // no such mobile number: the send is refused
                it.ame_getSmsView.performClick()
                // Waits until the refused send frees the field and the button again.
                waitUntil("the number to be free again") { it.phone.isEnabled && it.ame_getSmsView.isEnabled }
                Thread.sleep(600) // the button takes one click in 600 ms of real time (clickWithTrigger)
                it.phone.setText(to)
                it.ame_getSmsView.performClick()
                // The code must exist on the backend and the success toast must show.
                waitUntil("the code") { Backend.smsCode(to) != null && lastToast() == "发送成功" }
                // a wrong code is refused in the server's words; the right one still goes
                val code = Backend.smsCode(to)!!
                it.code.setText(if (code == "000000") "111111" else "000000")
                it.findViewById<View>(R.id.ct_okView).performClick()
                waitUntil("the refusal") { lastToast() == "验证码错误" }
                Thread.sleep(600) // the button takes one click in 600 ms of real time (clickWithTrigger)
                it.code.setText(code)
                it.findViewById<View>(R.id.ct_okView).performClick()
            }
            // The row and the saved login both carry the new number.
            assertEquals(to, row(me, "手机号").findViewById<TextView>(R.id.ip_descView).text)
            assertEquals(to, saved().user!!.loginName)
        }
    }

    @Test
    fun changePassword() {
        // Opens the password screen, fills in the old, new and confirm values, and presses OK;
        // returns the screen for the checks that follow.
        fun change(main: MainActivity, old: String, new: String, confirm: String = new): ModifyPwdActivity {
            Thread.sleep(600) // the row takes one click in 600 ms of real time (clickWithTrigger)
            row(tab(main, 3), "修改密码").performClick()
            val pwd = main.next(ModifyPwdActivity::class.java)
            val rows = pwd.findViewById<LinearLayout>(R.id.am_container)
            // The three fields sit in children 0, 2 and 4 of the container.
            listOf(old, new, confirm).forEachIndexed { i, text -> rows.getChildAt(i * 2).findViewById<TextView>(R.id.ip_descView).text = text }
            pwd.findViewById<View>(R.id.ct_okView).performClick()
            return pwd
        }
        val main = signIn("13800000004")
        change(main, "123456", "abc", "abd")
        // The mismatch is caught before any request, so the toast is already there without
        // waiting.
        assertEquals("确认密码不一致", lastToast())
        val wrong = change(main, "000000", "abc")
        waitUntil("the refusal") { lastToast() == "原密码错误" }
        // A refused change keeps the screen open.
        assertFalse(wrong.isFinishing)
        val pwd = change(main, "123456", "abc123")
        waitUntil("the change") { pwd.isFinishing }
        assertTrue(lastToast() == "修改成功" && saved().user!!.password == "abc123")
        // The old password must now fail a fresh login.
        val old = UserOperateViewModel().apply { login("13800000004", "123456", false) }
        waitUntil("the refusal") { old.requestError.value == "手机号或密码错误" }
        // The password is changed back so the other tests can sign in with the default password.
        change(signIn("13800000004", "abc123"), "abc123", "123456").let { waitUntil("the change back") { it.isFinishing } }
    }

    @Test
    fun myQrCodeCarriesTheUserId() {
        val main = signIn("13800000001")
        tab(main, 3).findViewById<View>(R.id.fp_qrCodeView).performClick()
        val qr = main.next(QRCodeAccountActivity::class.java)
        // The displayed bitmap is read back pixel by pixel.
        val bitmap = (qr.findViewById<ImageView>(R.id.aqa_qrCodeView).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // zxing decodes the QR text, which is Base64.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        // Flags 0 is Base64.DEFAULT; once decoded, the text is JSON with type FRIEND and the
        // user's uid.
        assertEquals(mapOf("type" to "FRIEND", "key" to "u-1001"), Gson().fromJson(String(android.util.Base64.decode(text, 0)), Map::class.java))
    }

    @Test
    fun pagesOpenInWebActivity() {
        fun opened(from: Activity, path: String, title: String) {
            val web = from.next(WebActivity::class.java)
            // The URL is built from the kschat.host system property and the page path; the WebView
            // is the first child of aw_webView.
            assertEquals("http://${System.getProperty("kschat.host")}:19703$path",
                shadowOf(web.findViewById<FrameLayout>(R.id.aw_webView).getChildAt(0) as android.webkit.WebView).lastLoadedUrl)
            assertEquals(title, web.findViewById<TextView>(R.id.ct_titleView).text)
        }
        val login = open<LoginActivity>()
        val text = login.al_agreeChx.text as Spanned
        // The checkbox's clickable spans, in order, open the privacy page and the terms page.
        for ((span, page) in text.getSpans(0, text.length, ClickableSpan::class.java).zip(listOf("隐私政策" to "/private/", "服务条款" to "/agreement/"))) {
            span.onClick(login.al_agreeChx)
            opened(login, page.second, page.first)
        }
        val about = open<AboutActivity>()
        val rows = about.findViewById<LinearLayout>(R.id.aa_container)
        // About rows 0 and 2 open the about page and the change-log page.
        rows.getChildAt(0).performClick(); opened(about, "/about/", "关于昆政信")
        rows.getChildAt(2).performClick(); opened(about, "/blog/", "更新日志")
    }

    @Test
    fun olderVersionGetsTheForcedUpdate() {
        // Version code 15 makes the installed app older than the one the backend offers.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 15
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        signIn("13800000001")
        waitUntil("the update dialog") { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        // The forced update cannot be dismissed.
        assertFalse(shadowOf(dialog as Dialog).isCancelable)
        dialog.okBtn.performClick()
        // The button text changes when the download is done.
        waitUntil("the download") { dialog.okBtn.text == "下载完成" }
        // The downloaded file must hold the backend's payload.
        assertEquals("kschat 16", CommonUtil.getUpdateApkFile().readText())
    }

    @Test
    fun appCenterOpensAnAppWithTheToken() {
        val main = signIn("13800000001")
        val pager = tab(main, 2).findViewById<androidx.viewpager.widget.ViewPager>(R.id.fa_appViewPager)
        // The pager fills once the app list arrives.
        waitUntil("the apps") { (pager.adapter?.count ?: 0) > 0 }
        val grid = pager.getChildAt(0) as GridLayout
        // The first page holds five apps.
        assertEquals(5, grid.childCount)
        // The fifth app starts a new row under the first, so four apps fit in a row.
        waitUntil("four apps a row") { grid.getChildAt(4).top > grid.getChildAt(0).top && grid.getChildAt(4).left == grid.getChildAt(0).left }
        grid.getChildAt(0).performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals("通知公告", web.getStringExtra("title"))
        // The app's URL carries the current token as a query parameter.
        assertTrue(web.getStringExtra("url")!!.endsWith("/app/notice/?token=" + MyApp.token!!.token))
    }

    @Test
    fun pushTokenReachesTheServer() {
        // Build.MANUFACTURER is set to the value Rom.isMiui matches, so that push service
        // registers. It is restored in finally so later tests see the default.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        try {
            signIn("13800000002")
            val regId = app.getSharedPreferences("mipush", Context.MODE_PRIVATE)
            // The regId the push SDK saved must equal what the backend recorded for this user.
            waitUntil("the push token") { Backend.seen("phoneToken", "u-1002") == regId.getString("regId", null) }
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "unknown")
        }
    }

    @Test
    fun heartbeatAndItsAlarm() {
        signIn("13800000001")
        awaitSocketLogin()
        // The backend's keep-alive count for this user, or 0 when none was recorded.
        fun count() = Backend.seen("keepAlive", "u-1001")?.toLong() ?: 0
        val before = count()
        // Starting the service directly sends one keep-alive and schedules an alarm.
        Robolectric.buildService(HeartService::class.java).create().startCommand(0, 1)
        waitUntil("a keep-alive") { count() > before }
        // The intent that the scheduled alarm would deliver.
        val fired = shadowOf(shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!.operation).savedIntent
        // Started services are cleared so the check below sees only the one the receiver starts.
        shadowOf(app).clearStartedServices()
        TCPHeartReceiver().onReceive(app, fired)
        // The receiver answers the alarm by starting HeartService again.
        assertEquals(HeartService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
