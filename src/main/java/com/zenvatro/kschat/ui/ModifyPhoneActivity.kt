/*
 * Lets the user request an SMS code for a new 11-character phone number, then submits the number
 * and code through UserOperateViewModel.changePhone. The get-code click locks the inputs and calls
 * getValiCode. getSmsCodeState then either starts a 60-second countdown or unlocks the inputs. A
 * true changePhoneState returns the number under "result" with RESULT_OK. One CountDownTimer is
 * created lazily, reused for later sends and cancelled in onDestroy.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.zenvatro.kschat.R
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.UserOperateViewModel
import kotlinx.android.synthetic.main.activity_modify_phone.*

/**
 * @描述 修改手机号 Activity
 */
class ModifyPhoneActivity : BaseLoadingActivity() {

    // Returns the lazily created instance below, so the base class gets the same view model the
    // handlers here call.
    override fun getLoadingViewModel(): BaseViewModel
        = userOperateViewModel

    // ViewModelProvider(this) scopes the view model to this activity, so it survives configuration
    // changes.
    val userOperateViewModel by lazy {
        ViewModelProvider(this).get(UserOperateViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_phone)
        setLightBar()
        ct_okView.text = "确定"
        ct_okView.clickWithTrigger {
            val smsCode = ame_codeView.text.toString()
            // Only an empty code is rejected; the number sent is whatever the phone field holds.
            if (smsCode.isNotEmpty()) {
                userOperateViewModel.changePhone(ame_phoneView.text.toString(), smsCode)
            } else {
                toast("请输入验证码")
            }
        }
        ct_titleView.text = "更改手机号"
        ame_getSmsView.background =
            createColorPressDrawable(
                this,
                getResColor(R.color.blue),
                getResColor(R.color.blue_dark),
                dip(8)
            )
        ame_getSmsView.clickWithTrigger {
            val phone = ame_phoneView.text.toString()
            // Only the character count is checked, so a 10-character entry is rejected while any
            // 11 characters pass.
            if (phone.length != 11) {
                toast("手机号码格式不正确")
                return@clickWithTrigger
            }
            // The phone field is locked once a code is requested, so the number submitted with the
            // code and the one returned at finish match the number the code was sent to. The button
            // is locked too, until the send fails or the countdown ends.
            ame_phoneView.isEnabled = false
            ame_getSmsView.isEnabled = false
            // The code field is shown once the first code is requested.
            ame_codeView.visibility = View.VISIBLE
            userOperateViewModel.getValiCode(phone)
        }
        // A false value is ignored, so the user can correct the code and submit again.
        userOperateViewModel.changePhoneState.observe(this, Observer {
            if (it) {
                val phone = ame_phoneView.text.toString()
                intent.putExtra(MODIFY_RESULT, phone)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        userOperateViewModel.getSmsCodeState.observe(this, Observer {
            if (it) {
                // The timer is built on the first successful send only; a later send restarts the
                // same timer from 60 seconds.
                if (delayTimer == null) {
                    // Runs for 60000 ms and ticks every 1000 ms.
                    delayTimer = object : CountDownTimer(60 * 1000, 1 * 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            if (isFinishing) {
                                return
                            }
                            // Integer division, so a tick at 59500 ms shows 59.
                            val mill = millisUntilFinished / 1000
                            // A new gray drawable is created on every tick while the countdown
                            // runs.
                            ame_getSmsView.background =
                                createColorPressDrawable(
                                    this@ModifyPhoneActivity,
                                    this@ModifyPhoneActivity.getResColor(R.color.gray_95),
                                    this@ModifyPhoneActivity.getResColor(R.color.gray_split_line),
                                    dip(8)
                                )
                            ame_getSmsView.text = "${mill}秒后重新获取"
                        }

                        // Only the button is unlocked; the phone field stays disabled, so a resend
                        // goes to the same number.
                        override fun onFinish() {
                            ame_getSmsView.isEnabled = true
                            ame_getSmsView.text = "重新获取"
                            ame_getSmsView.background =
                                createColorPressDrawable(
                                    this@ModifyPhoneActivity,
                                    this@ModifyPhoneActivity.getResColor(R.color.blue),
                                    this@ModifyPhoneActivity.getResColor(R.color.blue_dark),
                                    dip(8)
                                )
                        }
                    }
                }
                delayTimer?.start()
                toast("发送成功")
            } else {
                // When sending fails, the button and the phone field are re-enabled so the user can
                // correct the number and retry at once.
                ame_getSmsView.isEnabled = true
                ame_phoneView.isEnabled = true
            }
        })
    }

    // Initialised to null when the activity is constructed, before onCreate can assign it.
    private var delayTimer: CountDownTimer? = null

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks and onFinish from touching the views of a destroyed activity.
        delayTimer?.cancel()
    }

    companion object {
        /**
         * Same key string as ModifyEditActivity.MODIFY_RESULT, so callers can read either result
         * with "result".
         */
        const val MODIFY_RESULT = "result"
    }
}
