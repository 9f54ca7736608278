/*
 * Builds a password-change screen from three programmatically added rows (old, new, confirm),
 * checks them when the confirm button is tapped, and passes old and new password to
 * UserInfoViewModel.updatePassword. When updatePwdState emits, the emitted value becomes the
 * in-memory user's password, the stored login JSON is rewritten with that user, and the screen
 * closes. The same view model drives the loading indicator via getLoadingViewModel.
 */
package com.zenvatro.kschat.ui

import android.graphics.Color
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.zenvatro.kschat.HttpLoginResult
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.UserInfoViewModel

class ModifyPwdActivity : BaseLoadingActivity() {

    /**
     * Lazy, so it is created on first use and the same instance serves both the loading hook and
     * the observers.
     */
    val userInfoViewModel by lazy { ViewModelProvider(this).get(UserInfoViewModel::class.java) }

    override fun getLoadingViewModel(): BaseViewModel {
       return userInfoViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modifypwd)
        setLightBar()
        var tv = findViewById<TextView>(R.id.ct_titleView)
        tv.setText("密码修改")
        addItem("原密码    ")
        addItem("新密码    ")
        addItem("确认密码")
        tv = findViewById(R.id.ct_okView)
        tv.setText("确定")
        findViewById<TextView>(R.id.ct_okView).clickWithTrigger {
            val cells = arrayListOf<String>()
            // Only RelativeLayout children are read, which skips the plain divider Views, so cells
            // keeps row order: index 0 old, 1 new, 2 confirm.
            val size = findViewById<LinearLayout>(R.id.am_container).childCount
            for(i in 0.until(size)){
                val child = findViewById<LinearLayout>(R.id.am_container).getChildAt(i)
                if(child is RelativeLayout){
                    val edit = child.findViewById<EditText>(R.id.ip_descView)
                    cells.add(edit.text.toString().trim())
                }
            }
            // Values are trimmed first, so a field holding only spaces also counts as empty.
            val empty = cells.find { it == "" }
            if(empty!=null){
                toast("密码不能为空")
                return@clickWithTrigger
            }
            // For example, new "abc" and confirm "abd" stop here and no request is sent.
            if(cells[1]!=cells[2]){
                toast("确认密码不一致")
                return@clickWithTrigger
            }
             userInfoViewModel.updatePassword(cells[0],cells[1])
        }
        userInfoViewModel.updatePwdState.observe(this, androidx.lifecycle.Observer {
            //更新内存中的密码
            val model = Gson().fromJson(loginInfoShareRef, HttpLoginResult::class.java)
            MyApp.userInfo?.password = it
            model.user = MyApp.userInfo
            loginInfoShareRef = Gson().toJson(model)
            toast("修改成功")
            finish()
        })
    }

    /**
     * Appends one row with its label and a visible eye icon, then a 1-pixel divider, so every row,
     * the last included, is followed by a divider.
     */
    private fun addItem(name:String){
        val view = View.inflate(this,R.layout.item_password,null)
        var tv = view!!.findViewById<TextView>(R.id.ip_nameView)
        val arrow = view!!.findViewById<ImageView>(R.id.ip_arrowView)
        val descView = view!!.findViewById<EditText>(R.id.ip_descView)
        tv.setText(name)
        arrow.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.am_container).addView(view)
        //分割线
        val divideView = View(this)
        divideView.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1))
        divideView.setBackgroundColor(Color.parseColor("#bbbbbb"))
        arrow.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Only a revealed field is masked again; any other transformation method is
                // switched to revealed.
                if(descView.transformationMethod is HideReturnsTransformationMethod){
                    descView.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    arrow.setImageResource(R.mipmap.login_icon_eye_close)
                }else{
                    descView.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    arrow.setImageResource(R.mipmap.login_icon_eye_open)
                }
            }

        })
        findViewById<LinearLayout>(R.id.am_container).addView(divideView)
    }
}
