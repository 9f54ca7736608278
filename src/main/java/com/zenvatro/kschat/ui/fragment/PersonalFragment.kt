/*
 * Shows the signed-in user's profile tab (avatar, name, department, signature) and a list of
 * settings rows, all read from MyApp.userInfo. Name and signature edits go through
 * ModifyEditActivity and return in onActivityResult, which sends them to userInfoViewModel. An
 * avatar change runs from the permission request to the image picker, then image decoding,
 * fileNetViewModel's upload, uploadSuccessUrls and modifyUserAvator. Each userInfo emission saves
 * the login record to SharedPref, redraws the views and posts a refresh event on EventBus. Logging
 * out clears the push token first; the pushTokenState emission then ends the session and opens
 * LoginActivity.
 */
package com.zenvatro.kschat.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zenvatro.kschat.EventMessage
import com.zenvatro.kschat.HttpLoginResult
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.SharedPref
import com.zenvatro.kschat.UserInfo
import com.zenvatro.kschat.depends.WeChatPresenter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.loadUrlForRoundHeader
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.ui.AboutActivity
import com.zenvatro.kschat.ui.CollectListActivity
import com.zenvatro.kschat.ui.LoginActivity
import com.zenvatro.kschat.ui.ModifyEditActivity
import com.zenvatro.kschat.ui.ModifyPhoneActivity
import com.zenvatro.kschat.ui.ModifyPwdActivity
import com.zenvatro.kschat.ui.QRCodeAccountActivity
import com.zenvatro.kschat.ui.custom.ConfirmOrCancelDialog
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.FileNetViewModel
import com.zenvatro.kschat.vm.UserInfoViewModel
import com.zenvatro.kschat.vm.UserOperateViewModel
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import org.greenrobot.eventbus.EventBus

class PersonalFragment : BaseTabFragment() {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so each
     * value must be distinct.
     */
    val MODIFY_ACCOUNT = 1
    val MODIFY_SIGN = 2
    val MODIFY_NAME = 3
    val MODIFY_USERNAME = 4

    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first access. The
     * first access is the observe call in onViewCreated.
     */
    val fileNetViewModel by lazy {
        ViewModelProvider(this).get(FileNetViewModel::class.java)
    }
    val userInfoViewModel by lazy {
        ViewModelProvider(this).get(UserInfoViewModel::class.java)
    }

    val userOperateViewModel by lazy {
        ViewModelProvider(this).get(UserOperateViewModel::class.java)
    }

    /**
     * Assigned in onViewCreated. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var headView: ImageView
    lateinit var userNameView:TextView
    lateinit var departView:TextView
    lateinit var container:LinearLayout
    /**
     * Inside this method the container parameter is the parent ViewGroup, not the LinearLayout
     * field of the same name.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_personal,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        departView = view.findViewById(R.id.fp_departView)
        userNameView = view.findViewById(R.id.fp_userNameView)
        container = view.findViewById(R.id.fp_container)
        headView = view.findViewById(R.id.fp_headView)
        requireView().findViewById<ImageView>(R.id.fp_qrCodeView).clickWithTrigger {
            startActivity(Intent(context,QRCodeAccountActivity::class.java))
        }

        headView.setOnClickListener {
            // chooseImage runs only from onGranted. The all flag is not checked, so a partial
            // grant still opens the picker.
            XXPermissions.with(this).permission(
                    "android.permission.CAMERA",
                    "android.permission.READ_EXTERNAL_STORAGE").request(object : OnPermissionCallback {


                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    chooseImage()
                }
            })
        }
        // Passes the current name under the "result" key so the editor starts with it. The edited
        // value comes back under the same key and is handled in the MODIFY_NAME branch.
        requireView().findViewById<TextView>(R.id.fp_userNameView).clickWithTrigger { v ->
            val intent = Intent(context, ModifyEditActivity::class.java)
            fillIntentArguments(intent, arrayOf("result" to (MyApp.userInfo?.name?:"")))
            startActivityForResult(intent, MODIFY_NAME)
        }

        requireView().findViewById<TextView>(R.id.fp_signView).clickWithTrigger { v ->
            val intent = Intent(context, ModifyEditActivity::class.java)
            fillIntentArguments(intent, arrayOf("result" to (MyApp.userInfo?.sign?:"")))
            startActivityForResult(intent, MODIFY_SIGN)
        }


        // Only the first URL is used; chooseImage caps the selection at one image, so one upload
        // gives one URL.
        fileNetViewModel.uploadSuccessUrls.observe(viewLifecycleOwner) {
            userInfoViewModel.modifyUserAvator(it[0])
        }

        // Any emission logs out, whatever its value. It follows the updatePhoneToken("") call made
        // from the logout dialog.
        userOperateViewModel.pushTokenState.observe(viewLifecycleOwner) {
            MyApp.loginOut()
            startActivity(Intent(context, LoginActivity::class.java))
            activity?.finish()
        }

        // The emitted value is not read. Each step reads MyApp.userInfo, and the save comes before
        // the redraw, so the stored login record and the views show the same data.
        userInfoViewModel.userInfo.observe(viewLifecycleOwner) {
            saveLocalLoginUserInfo()
            setHeadView()
            initDataView()
            EventBus.getDefault().post(EventMessage("INDEX_REFRESH_PERSONAL_INFO"))
        }


        // Draws from the cached MyApp.userInfo at once, before any emission arrives.
        setHeadView()
        initDataView()
    }

    override fun onViewDisplay() {
    }

    private fun setHeadView() {
        // When there is no picture URL, an empty string is passed to the loader.
        headView.loadUrlForRoundHeader(MyApp.userInfo?.pic?:"")
    }


    private fun initDataView() {
        requireView().findViewById<TextView>(R.id.fp_signView).text = MyApp.userInfo?.sign?:"签名未设置"
        departView.text = CommonUtil.stringAdds(MyApp.userInfo?.majorOrgName, MyApp.userInfo?.majorOffice)
        userNameView.text = MyApp.userInfo?.name ?: "姓名未设置"
        // initDataView runs again on each update. Clearing first stops the rows from being added
        // twice.
        container.removeAllViews()

        // Rows appear in call order. Only the phone row shows a value text, and its result returns
        // under MODIFY_USERNAME.
        addItem(R.mipmap.icon_personal_mobile, "手机号", MyApp.userInfo?.loginName ?:"未设置",true){
            startActivityForResult(Intent(context, ModifyPhoneActivity::class.java), MODIFY_USERNAME)
        }
        addItem(R.mipmap.icon_personal_collect, "收藏",  null, true){
            startActivity(Intent(context,CollectListActivity::class.java))
        }
        addItem(R.mipmap.icon_personal_help, "帮助与反馈",  null, true){
            context?.toast( "功能正在开发中")
        }
        addItem(R.mipmap.icon_personal_about, "关于昆政信", null, true){
            startActivity(Intent(context,AboutActivity::class.java))
        }
        addItem(R.mipmap.icon_personal_pwd, "修改密码", null, true){
            startActivity(Intent(context,ModifyPwdActivity::class.java))
        }
        // Logout is the only row without an arrow. Its click just shows the confirmation dialog.
        addItem(R.mipmap.icon_personal_exit, "退出", null, false){
            confirmOrCancelDialog.show()
        }
    }

    /**
     * Built once, on the first logout click. context!! therefore requires the fragment to be
     * attached at that moment. Confirming clears the push token; the logout itself happens in the
     * pushTokenState observer.
     */
    private val confirmOrCancelDialog by lazy {
        ConfirmOrCancelDialog(context!!, {
            userOperateViewModel.updatePhoneToken("")
        }, null){
            setContent("确认退出登录？")
        }
    }
    /**
     * Each call adds two children to container: the row and a grey 10dp spacer. Six rows therefore
     * give twelve children. A null desc leaves the value text empty, and a null onClick makes the
     * row inert.
     */
    private fun addItem(resid: Int, name: String, desc: String?, isArrow:Boolean, onClick:(()->Unit)?=null){
        context!!.run {
            var item = View.inflate(context, R.layout.item_personal, null)
            var nameView = item.findViewById<TextView>(R.id.ip_nameView)
            var arrowView = item.findViewById<ImageView>(R.id.ip_arrowView)
            var descView = item.findViewById<TextView>(R.id.ip_descView)
            nameView.text = name
            descView.text = desc
            arrowView.visibility = if(isArrow){View.VISIBLE}else{View.INVISIBLE}

            // The icon is placed as the left compound drawable of the name text.
            nameView.setCompoundDrawables(CommonUtil.getDrawable(this, resid), null, null, null)
            container.addView(item)

            var spaceView = View(context)
            // A width of -1 is MATCH_PARENT, so the spacer fills the width at a height of 10dp.
            spaceView.layoutParams = LinearLayout.LayoutParams(-1, dip(10))
            spaceView.setBackgroundColor(Color.parseColor("#F2F2F6"))

            item.clickWithTrigger {
                onClick?.run {
                    this.invoke()
                }
            }
            // Gives the row a white background that turns the split-line colour while pressed.
            item.background = createColorPressDrawable(this,
                    Color.WHITE,getResColor(R.color.gray_split_line))
            container.addView(spaceView)
        }
    }

    fun chooseImage() {
        // Configures a single JPEG pick with GIFs filtered out and a camera entry shown. The
        // original-size toggle is offered but starts off. The video bounds come to 15000 ms and
        // 2000 ms.
        ImagePicker.withMulti(WeChatPresenter())
                .setMaxCount(1)
                .setColumnCount(4)
                .mimeTypes(MimeType.JPEG)
                .filterMimeTypes(MimeType.GIF)
                .showCameraOnlyInAllMediaSet(false)
                .showCamera(true)
                .setPreview(true)
                .setPreviewVideo(false)
                .setVideoSinglePick(false)
                .setSinglePickImageOrVideoType(true)
                .setSinglePickWithAutoComplete(false)
                .setOriginal(true)
                .setDefaultOriginal(false)
                .setSelectMode(0)
                .setMaxVideoDuration(15 * 1000L)
                .setMinVideoDuration(2 * 1000L)
                .pick(activity, object : OnImagePickCompleteListener {
                    override fun onImagePickComplete(items: ArrayList<ImageItem>?) {
                        // Decoding runs on an IO thread, so the callback returns at once and the
                        // screen stays responsive; the upload is then started from there.
                        GlobalScope.launch(Dispatchers.IO) {
                            // This child coroutine inherits Dispatchers.IO, so the decoding below
                            // runs off the main thread.
                            launch {
                                val imagePaths = mutableListOf<String>()
                                for (item in items!!) {
                                    imagePaths.add(item.path)
                                }
                                // Each path returned by decodeBigImage becomes one File for the
                                // upload.
                                val finalFilePaths = CommonUtil.decodeBigImage(imagePaths)
                                val files = mutableListOf<File>()
                                for (s in finalFilePaths) {
                                    files.add(File(s))
                                }
                                // The first argument is an empty string. On success the URLs are
                                // published on uploadSuccessUrls, which triggers modifyUserAvator.
                                fileNetViewModel.uploadMedia("",files)
                            }
                        }
                    }
                })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; a cancelled editor changes nothing and shows no toast.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MODIFY_SIGN) {
                var result = data?.getStringExtra("result")
                // The new signature is sent only when a user with a uid is loaded, and a missing
                // extra becomes "". The views refresh later, through the userInfo observer.
                if (MyApp.userInfo != null && MyApp.userInfo!!.uid != null) {
                    userInfoViewModel.modifyUserSign(result ?: "")
                }
            } else if (requestCode == MODIFY_NAME) {
                var result = data?.getStringExtra("result")
                if (MyApp.userInfo != null&& MyApp.userInfo!!.uid != null) {
                    userInfoViewModel.modifyUserNickName(result ?: "")
                }
            }else if (requestCode == MODIFY_ACCOUNT) {
                var result = data?.getStringExtra("result")
                // The phone number is changed only in local state here. The fragment then redraws
                // and saves without calling userInfoViewModel.
                MyApp.userInfo?.loginName = result
                initDataView()
                saveLocalLoginUserInfo()
            }else if (requestCode == MODIFY_USERNAME) {
                var result = data?.getStringExtra("result")
                MyApp.userInfo?.loginName = result
                initDataView()
                saveLocalLoginUserInfo()
            }
            // Shown for every OK result, including request codes that match no branch.
            context?.toast("修改成功")
        }
    }

    private fun saveLocalLoginUserInfo(){
        // Through the SharedPref delegate, reading loginInfoStr loads the stored JSON and
        // assigning it writes the value back.
        var loginInfoStr by SharedPref(context!!, "loginInfo","")
        var loginBean = Gson().fromJson(loginInfoStr,HttpLoginResult::class.java)
        // Only the user part is replaced; the other fields of the stored login result are kept as
        // they were parsed.
        loginBean.user = MyApp.userInfo
        loginInfoStr = Gson().toJson(loginBean)
    }

    /**
     * Supplies userInfoViewModel as the view model for this fragment's loading state.
     */
    override fun getLoadingViewModel(): BaseViewModel {
        return userInfoViewModel
    }
}
