/*
 * Runs the login screen, where one input field takes either a password or an SMS code, and the
 * visibility of the eye icon decides which mode is active. Clicks are checked here and passed to
 * UserOperateViewModel, whose LiveData drives the UI. loginResult stores the session in MyApp and
 * shared preferences and then opens MainActivity. loginFinishCallback resets the button, and
 * getSmsCodeState starts a 60-second resend countdown. onCreate must call init before
 * initListener, because init assigns the lateinit views the listeners use.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.BuildConfig
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.UserOperateViewModel
import com.shrek.klib.colligate.span.TextSpan
import com.shrek.klib.colligate.span.setText
import com.shrek.klib.colligate.span.style
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseLoadingActivity() {

    // Scoped to this activity and created on first use; getLoadingViewModel also hands it to the
    // base class.
    val userOperateViewModel by lazy { ViewModelProvider(this).get(UserOperateViewModel::class.java) }
    lateinit var userNameEdit : EditText
    lateinit var passwordEdit : EditText
    lateinit var hideOrShowPwdView : ImageView
    lateinit var valiCodeView : TextView
    lateinit var forgetPwdView : TextView
    lateinit var loginView : TextView
    lateinit var getValiCodeView : TextView
    lateinit var tipCodeView : TextView
    lateinit var tipView : TextView
    lateinit var valiLayout : RelativeLayout
    lateinit var agreeChx : CheckBox
    // Built on the first successful code request and reused after that; cancelled in onDestroy.
    private var delayTimer : CountDownTimer ?= null
    // Checked in onActivityResult; a RESULT_OK for this code goes straight to the main screen.
    val REQUEST_MODIFY_PWD = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Pads the top by the status bar height so the content starts below the status bar.
        mainLayout.setPadding(0, getStatusBarHeight(), 0, 0)
        setFitWindowStatus(true)
        // Swapping these two calls would make initListener read unassigned lateinit fields and
        // throw.
        init()
        initListener()
    }

    private fun init() {
        userNameEdit = al_userNameEdit
        passwordEdit = al_passwordEdit
        hideOrShowPwdView = al_pwdShowHideView
        valiCodeView = al_valiCodeView
        forgetPwdView = al_forgetPwdView
        loginView = al_loginView
        getValiCodeView = al_getValiCodeView
        tipCodeView = al_tipCodeView
        tipView = al_tipView
        valiLayout = al_valiLayout
        agreeChx = al_agreeChx
        // Fills in the login name saved by the loginResult observer after the last successful
        // login.
        userNameEdit.setText(lastUserNameShareRef)
        loginView.setBackground(CommonUtil.createGradientDrawable(Color.parseColor("#5199E5"), dip(8)))
        // The checkbox label joins plain spans with two clickable ones. For each link, the first
        // click lambda sets its colour and the second opens WebActivity with a url and title.
        agreeChx.setText(TextSpan("登录即代表我同意")
                .plus(style("《隐私政策》") {
                    backgroundColor(Color.WHITE)
                    click({
                        setColor(Color.parseColor("#4676C8"))
                    }, {
                        val intent = Intent(this@LoginActivity, WebActivity::class.java)
                        fillIntentArguments(intent, arrayOf("url" to BuildConfig.BasePageUrl + "/private/", "title" to "隐私政策"))
                        startActivity(intent)
                    })
                })
                .plus(TextSpan("与"))
                .plus(style("《服务条款》") {
                    backgroundColor(Color.WHITE)
                    click({
                        setColor(Color.parseColor("#4676C8"))
                    }, {
                        val intent = Intent(this@LoginActivity, WebActivity::class.java)
                        fillIntentArguments(intent, arrayOf("url" to BuildConfig.BasePageUrl + "/agreement/", "title" to "服务条款"))
                        startActivity(intent)
                    })
                })
        )
        // On Huawei devices from API 27 the password field uses plain text input with a password transformation
        if (Build.MANUFACTURER.contains("huawei", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            passwordEdit.inputType = InputType.TYPE_CLASS_TEXT
            passwordEdit.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // Only a result with a non-null token logs the user in; a null result or token is ignored
        // here, and the button reset is left to loginFinishCallback.
        userOperateViewModel.loginResult.observe(this, { result ->
            result?.token?.let { token ->
                MyApp.userInfo = result.user
                MyApp.token = token
                // Saves an empty string when the user or its loginName is null.
                lastUserNameShareRef = MyApp.userInfo?.loginName ?: ""
                // Stores the whole result as JSON, not only the token.
                loginInfoShareRef = Gson().toJson(result)
                jumpMainActivity()
            }
        })
    }

    // Disables the button until loginFinishCallback fires. The third argument is true when the eye
    // icon is hidden, meaning SMS mode, so pwdText then holds the code.
    fun login() {
        loginView.text = "登录中"
        loginView.isEnabled = false
        val userName = userNameEdit.text.toString()
        val pwdText = passwordEdit.text.toString()
        userOperateViewModel.login(userName, pwdText, !hideOrShowPwdView.isShown)
    }

    private fun initListener() {
        userOperateViewModel.loginFinishCallback.observe(this, {
            loginView.text = "登录"
            loginView.isEnabled = true
        })
        // true starts the countdown; false only re-enables the button that the click handler
        // disabled, so the user can try again.
        userOperateViewModel.getSmsCodeState.observe(this, {
            if (it) {
                // The timer is created once and restarted on later successful requests.
                if (delayTimer == null) {
                    // Sixty seconds with one-second ticks. For example, millisUntilFinished 45300
                    // divided by 1000 shows 45.
                    delayTimer = object : CountDownTimer(60000, 1000) {
                        override fun onFinish() {
                            // The button stays disabled from the click until here, so a new code
                            // cannot be requested during the countdown.
                            getValiCodeView.isEnabled = true
                            getValiCodeView.text = "重新获取"
                            getValiCodeView.setTextColor(resources.getColor(R.color.green1))
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // Skips text updates once the activity is finishing.
                            if (!isFinishing) {
                                val leftTime = millisUntilFinished / 1000
                                getValiCodeView.apply {
                                    setTextColor(Color.parseColor("#999999"))
                                    text = "${leftTime}秒后重新获取"
                                }
                            }
                        }
                    }
                }
                delayTimer?.start()
                toast("发送成功")
            } else {
                getValiCodeView.isEnabled = true
            }
        })
        // Checks run in order: login name, then the password or code field, then the agreement
        // checkbox. The first failure shows a toast and stops.
        loginView.setOnClickListener {
            val userName = userNameEdit.text.toString()
            val pwdText = passwordEdit.text.toString()
            if (userName.isEmpty()) {
                toast("手机号不能为空")
                return@setOnClickListener
            }
            if (pwdText.isEmpty()) {
                // The message follows the current mode, which is read from the eye icon's
                // visibility.
                if (hideOrShowPwdView.isShown) {
                    toast("密码不能为空")
                } else {
                    toast("验证码不能为空")
                }
                return@setOnClickListener
            }
            if (!agreeChx.isChecked) {
                toast("请勾选隐私政策和服务条款")
                return@setOnClickListener
            }
            login()
        }
        forgetPwdView.setOnClickListener {
        }
        valiCodeView.setOnClickListener {
            toggleLoginType()
        }
        hideOrShowPwdView.setOnClickListener {
            // HideReturnsTransformationMethod means the text is visible, so this masks it and
            // shows the closed eye; otherwise it reveals the text.
            if (passwordEdit.transformationMethod is HideReturnsTransformationMethod) {
                hideOrShowPwdView.setImageResource(R.mipmap.login_icon_eye_close)
                passwordEdit.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                hideOrShowPwdView.setImageResource(R.mipmap.login_icon_eye_open)
                passwordEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
        }
        // Needs a login name. The button stays disabled until getSmsCodeState reports back.
        getValiCodeView.setOnClickListener {
            if (userNameEdit.text.toString().isEmpty()) {
                toast("手机号不能为空")
                return@setOnClickListener
            }
            getValiCodeView.isEnabled = false
            userOperateViewModel.getValiCode(userNameEdit.text.toString())
        }
    }

    // Switches between the two modes. Both branches clear the field so a password is never sent as
    // a code, or the reverse. INVISIBLE keeps the eye icon's space in the layout, and its isShown
    // state is the mode flag used elsewhere.
    private fun toggleLoginType() {
        if (hideOrShowPwdView.isShown) {
            //切换为短信验证码登录模式
            hideOrShowPwdView.setImageResource(R.mipmap.login_icon_eye_open)
            // In SMS mode the code is shown as plain text.
            passwordEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
            valiCodeView.text = "密码登录"
            hideOrShowPwdView.visibility = View.INVISIBLE
            getValiCodeView.visibility = View.VISIBLE
            tipCodeView.visibility = View.VISIBLE
            // Opens the numeric keypad for the code.
            passwordEdit.inputType = InputType.TYPE_CLASS_NUMBER
            passwordEdit.hint = "请输入验证码"
            passwordEdit.setText("")
        } else {
            //切换回密码登录模式
            valiCodeView.text = "短信验证码登录"
            hideOrShowPwdView.setImageResource(R.mipmap.login_icon_eye_close)
            hideOrShowPwdView.visibility = View.VISIBLE
            getValiCodeView.visibility = View.GONE
            tipCodeView.visibility = View.GONE
            // A password input type makes the TextView mask the text again, which matches the
            // closed-eye icon.
            passwordEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            passwordEdit.hint = "请输入密码"
            passwordEdit.setText("")
        }
    }

    // Opens the chat database before MainActivity starts. finish removes the login screen from the
    // back stack.
    private fun jumpMainActivity() {
        MyApp.initChatDB()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    // Lets the base activity show loading for this view model.
    override fun getLoadingViewModel(): BaseViewModel
        = userOperateViewModel

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_MODIFY_PWD && RESULT_OK == resultCode) {
            jumpMainActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callbacks do not touch views after destruction.
        delayTimer?.cancel()
    }
}
