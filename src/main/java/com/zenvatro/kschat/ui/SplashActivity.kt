/*
 * Decides where the app goes after launch: a stored login JSON is parsed, its token expiry is
 * checked, and the current user is fetched through the view model before opening the main screen,
 * while a missing or expired login opens the login screen. Launches carrying a shared file with a
 * user already in memory go straight to the main screen. A stored banner image, when present, is
 * shown and makes both jumps wait 1300 ms so it stays visible.
 */
package com.zenvatro.kschat.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.zenvatro.kschat.AppBanner
import com.zenvatro.kschat.Constants
import com.zenvatro.kschat.HttpLoginResult
import com.zenvatro.kschat.JLogI
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.UserInfo
import com.zenvatro.kschat.bothNullOrNot
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.loadUrl
import com.zenvatro.kschat.vm.UserOperateViewModel
import kotlinx.android.synthetic.main.activity_splash.*
import java.util.Date

class SplashActivity : BaseActivity() {


    /**
     * Set only when a banner image is loaded; jumpLogin and jumpMain read it to choose a 1300 ms
     * or 0 ms delay.
     */
    var splashCheckComplete = false
    val userOperateViewModel : UserOperateViewModel by lazy{
        ViewModelProvider(this).get(UserOperateViewModel::class.java)
    }

    /**
     * Empty when the launching intent has no shareFile extra, so emptiness means there is no
     * shared file.
     */
    val shareFilePath : String by lazy{
        intent.getStringExtra("shareFile")?:""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_splash)

        // A shared file with a user already signed in skips the splash checks and goes straight to
        // the main screen without a token refresh.
        if(shareFilePath.isNotEmpty() && MyApp.userInfo != null){
            jumpMain(false)
            return
        }

        createNotificationChannel(this, Constants.CONTANT_NOTICATION_CHANNE_ID, Constants.CONTANT_NOTICATION_CHANNE_NAME, Constants.CONTANT_NOTICATION_CHANNE_DESCIRB)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Lets the splash draw behind the status and navigation bars, which are made
            // transparent below.
            window.decorView.systemUiVisibility =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            window.navigationBarColor = Color.TRANSPARENT
            window.statusBarColor = Color.TRANSPARENT
        }
        // The 1 ms post makes this run after onCreate returns, so the banner block below has
        // already set splashCheckComplete before any jump is scheduled.
        as_splashView.postDelayed({
            if(loginInfoShareRef.isNotEmpty()){
                val loginResult = Gson().fromJson(loginInfoShareRef,HttpLoginResult::class.java)
                JLogI("logininfo:${loginResult.user?.loginName}")
                // The expiry is checked only when the callback reports both token and expiry as
                // present; any other case sends the user to login.
                bothNullOrNot(loginResult.token?.token,loginResult.token?.sigUntil){token,sigUntilString, bothNotNull ->
                        if (bothNotNull) {
                            var interval = 0L
                            try{
                                // If parsing throws, interval stays 0 and the stored login counts
                                // as expired. Example: an expiry 10 hours ahead gives 36,000,000
                                // ms.
                                interval = Date(sigUntilString).time - System.currentTimeMillis()
                            }catch (e : Exception){
                                e.printStackTrace()
                            }

                            if(interval > 0){
                                MyApp.userInfo = loginResult.user
                                MyApp.token = loginResult.token
                                println("autologin:${loginResult.user?.loginName}")
                                // The observer is attached before getCurrentUser is called so that
                                // the fetched result is delivered to it.
                                userOperateViewModel.userInfo.observe(this,
                                    Observer<UserInfo?> { result ->
                                        if (result != null){
                                            // Keeps the stored password on the fetched user, then
                                            // saves the updated login JSON and opens the chat
                                            // database before leaving the splash.
                                            result.password = loginResult.user?.password
                                            loginResult.user = result
                                            MyApp.userInfo = result
                                            loginInfoShareRef = Gson().toJson(loginResult)
                                            MyApp.initChatDB()
                                            // Refresh the token when less than 48 hours remain
                                            val needRefreshToken = interval < Constants.CONTANT_TOKEN_REFRESHTIME
                                            // A short interval, for example 3,600,000 ms (one
                                            // hour), is below the refresh threshold, so the main
                                            // screen is asked to refresh the token.
                                            jumpMain(needRefreshToken)
                                        }
                                        else{
                                            // A null user logs the app out and closes the splash
                                            // without opening any other screen.
                                            MyApp.loginOut()
                                            this.finish()
                                        }
                                    })
                                userOperateViewModel.getCurrentUser()
                            }
                            else
                                jumpLogin()
                        }
                        else
                            jumpLogin()
                }
            } else
                jumpLogin()
        }, 1)

        // This runs synchronously within onCreate, while the login check waits in the posted
        // runnable above.
        if(bannerShareRef.isNotEmpty()) {
            val appBanner = Gson().fromJson(bannerShareRef,AppBanner::class.java)
            appBanner?.also {
                as_splashView.visibility = View.VISIBLE
                as_splashView.loadUrl(it.imgUrl?:"")
                splashCheckComplete = true
            }
        }
    }

    /**
     * Opens login and finishes the splash so that Back does not return to it.
     */
    fun jumpLogin() {
        as_splashView.postDelayed({
            startActivity(Intent(this,LoginActivity::class.java))
            finish()
        }, if(splashCheckComplete){1300}else{0})
    }

    /**
     * Passes the refresh flag and the shared file path, which may be empty, to MainActivity as
     * intent arguments.
     */
    fun jumpMain(refreshToken : Boolean) {
        as_splashView.postDelayed({
            val intent = Intent(this, MainActivity::class.java)
            fillIntentArguments(intent, arrayOf(
                MainActivity.PARAMS_REFRESH_TOKEN to refreshToken,
                MainActivity.PARAMS_SHARE_FILE to shareFilePath
            ))
            startActivity(intent)
            finish()
        }, if(splashCheckComplete){1300}else{0})
    }

    fun createNotificationChannel(context: Context,CHANNEL_ID : String, name : CharSequence, descriptionText : String){
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing ID does not reset its importance, so calling
            // this on each launch only refreshes the name and description.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descriptionText
            }

            val notificationManager: NotificationManager =
                context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

}
