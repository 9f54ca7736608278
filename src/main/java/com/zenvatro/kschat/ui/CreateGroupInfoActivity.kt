/*
 * Collects a name and type for a new group chat from friends passed in the intent, then builds a
 * combined avatar, uploads it and asks the chat service to create the group. onCreate wires the
 * views, and the done button shows only while the name field has text. Tapping it requests storage
 * permissions. saveMultiImage then merges the user's own picture with up to eight friends'
 * pictures into one bitmap and hands it to fileNetViewModel. When uploadSuccessUrls emits, the
 * observer builds the group payload, calls createGroup and closes the screen.
 */
package com.zenvatro.kschat.ui

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zenvatro.kschat.DialogStringItem
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.randomUUid
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.ui.custom.CommonItemListDialog
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.FileNetViewModel
import com.othershe.combinebitmap.CombineBitmap
import com.othershe.combinebitmap.layout.WechatLayoutManager
import com.othershe.combinebitmap.listener.OnProgressListener
import com.othershe.combinebitmap.listener.OnSubItemClickListener

class CreateGroupInfoActivity : BaseActivity() {

    /**
     * Created on first use and shared by both halves of the flow: saveMultiImage starts the upload
     * through it, and onCreate observes its uploadSuccessUrls for the result.
     */
    val fileNetViewModel: FileNetViewModel by lazy {
        ViewModelProvider(this).get(FileNetViewModel::class.java)
    }

    // The dialog builds its rows from this list when it is first used.
    val typeItems = mutableListOf<DialogStringItem>(
            DialogStringItem("\u666e\u901a\u7fa4", Color.BLACK),
            DialogStringItem("\u5185\u90e8\u7fa4", Color.BLACK)
        )

    val typeDialog: CommonItemListDialog by lazy {
        CommonItemListDialog(this, "\u7fa4\u7c7b\u578b", typeItems) { item, index ->
            findViewById<TextView>(R.id.acg_typeView).text = item.content
        }
    }

    /**
     * The caller must put an ArrayList of FriendInfo under "users"; if the extra is missing, the
     * cast fails on first access.
     */
    val selectUsers: ArrayList<FriendInfo> by lazy {
        @Suppress("UNCHECKED_CAST")
        intent.getSerializableExtra("users") as ArrayList<FriendInfo>
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_groupinfo)
        setLightBar()
        findViewById<TextView>(R.id.ct_titleView).text = "\u65b0\u5efa\u7fa4"
        findViewById<TextView>(R.id.ct_okView).text = "\u5b8c\u6210"
        // Stays hidden until the TextWatcher below sees a non-empty name.
        findViewById<TextView>(R.id.ct_okView).visibility = View.GONE
        // The count includes the current user, so three selected friends show 4.
        findViewById<TextView>(R.id.acg_countView).text = "${selectUsers.size + 1}\u4eba"
        findViewById<TextView>(R.id.ct_okView).clickWithTrigger {
            //创建群聊信息
            XXPermissions.with(this@CreateGroupInfoActivity).permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            )
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String?>?, all: Boolean) {
                        // Nothing happens unless every requested permission is granted. take(8)
                        // plus the user's own picture caps the merged image at nine tiles, so
                        // picking 12 friends still yields 9 URLs.
                        if (all) {
                            //保存合并图像
                            saveMultiImage(selectUsers.take(8))
                        }
                    }
                })
        }
        findViewById<RelativeLayout>(R.id.acg_typeLayout).background =
            CommonUtil.createGradientDrawable(Color.WHITE, this@CreateGroupInfoActivity.dip(10))

        findViewById<LinearLayout>(R.id.acg_usersLayout).background =
            CommonUtil.createGradientDrawable(Color.WHITE, this@CreateGroupInfoActivity.dip(10))

        findViewById<EditText>(R.id.acg_nameEdit).background =
            CommonUtil.createGradientDrawable(Color.WHITE, this@CreateGroupInfoActivity.dip(10))

        findViewById<EditText>(R.id.acg_nameEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    findViewById<TextView>(R.id.ct_okView).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.ct_okView).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<RelativeLayout>(R.id.acg_typeLayout).clickWithTrigger {
            typeDialog.show()
        }
        //判断是群类型
        var anyUserNotMyOrg =  selectUsers.firstOrNull { it.majorOrgName != MyApp.userInfo?.orgName }
        if(anyUserNotMyOrg == null){
            //全部来自同一组织时移除第二个群类型选项
            typeItems.removeAt(1)
        }
        // This is the first access to typeDialog, so the lazy dialog is built only after the
        // optional removal above. With one option left, index 0 is the only choice.
        findViewById<TextView>(R.id.acg_typeView).text = typeDialog.list[0].content
        //动态添加好友头像
        selectUsers.forEach {
            // Each friend gets a 30dp square avatar with a 10dp right margin, added in selection
            // order. A null friendPic is passed as an empty string.
            var imageView = ImageView(this@CreateGroupInfoActivity)
            var layoutParams = LinearLayout.LayoutParams(this@CreateGroupInfoActivity.dip(30), this@CreateGroupInfoActivity.dip(30))
            layoutParams.rightMargin = this@CreateGroupInfoActivity.dip(10)
            imageView.layoutParams = layoutParams
            imageView.loadUrlWithRoundLoadDrawable(it.friendPic?:"", R.mipmap.icon_head_default,
            MultiTransformation(CenterCrop(), RoundedCorners(this@CreateGroupInfoActivity.dip(6))))
            findViewById<LinearLayout>(R.id.acg_faceLayout).addView(imageView)
        }
        //群头像上传成功后通过聊天服务创建群
        fileNetViewModel.uploadSuccessUrls.observe(
            this@CreateGroupInfoActivity
        ) { list ->
            val data = mutableMapOf<String, Any>()
            // The owner's entry goes first, then each selected friend in order. A null uid, name
            // or pic on a friend becomes an empty string.
            val userList = mutableListOf<Any>()
            data["guid"] = this@CreateGroupInfoActivity.randomUUid()
            data["groupUid"] = this@CreateGroupInfoActivity.randomUUid()
            // Throws if no logged-in user or uid is available, and the payload is never sent.
            data["owner"] = MyApp.userInfo?.uid!!
            data["rectime"] = CommonUtil.getNowTime("yyyy-MM-dd HH:mm:ss")
            // Only the first uploaded URL is used as the group picture. An empty list would throw
            // here.
            data["groupPic"] = list[0]
            data["name"] = findViewById<EditText>(R.id.acg_nameEdit).text.toString()
            data["notice"] = ""
            // Sends whatever text the type view shows, which the dialog callback sets to the
            // chosen item's content.
            data["typename"] = findViewById<TextView>(
                R.id.acg_typeView
            ).text
            //特别说明群主自身 和 被邀请好友都在一起 且放在第一个位置
            userList.add(
                hashMapOf<String, String>().apply {
                    put("userUid", MyApp.userInfo?.uid!!)
                    put("userName", MyApp.userInfo?.name ?: "")
                    put("userPic", MyApp.userInfo?.pic ?: "")
                }
            )
            selectUsers.forEach {
                userList.add(hashMapOf<String, String>().apply {
                    put("userUid", it.friendUid ?: "")
                    put("userName", it.friendName ?: "")
                    put("userPic", it.friendPic ?: "")
                })
            }
            data["userList"] = userList
            // The safe call skips the request when chatServer is null, yet the lines below still
            // close the screen and show the toast.
            MyApp.chatServer?.createGroup(
                data
            )
            finish()
            this@CreateGroupInfoActivity.toast("\u521b\u5efa\u6210\u529f")
        }
    }

    //保存合并图像
    fun saveMultiImage(list: List<FriendInfo>) {
        // Order matters for the layout: the user's picture comes first, then friends in the order
        // given. A missing picture becomes an empty string, so it still takes a tile.
        var array = mutableListOf<String>()
        //优先自己的头像
        array.add(MyApp.userInfo?.pic ?: "")
        //剩余的加入
        list.forEach {
            array.add(it.friendPic ?: "")
        }
        // CombineBitmap downloads every URL, draws them into one square with the given size, gap
        // and gap colour, and falls back to the placeholder for tiles it cannot load.
        CombineBitmap.init(this)
            .setLayoutManager(WechatLayoutManager())
            .setSize(80)
            .setGap(2)
            .setGapColor(Color.parseColor("#eeeeee"))
            .setPlaceholder(R.mipmap.icon_head_default)
            .setUrls(*array.toTypedArray())
            .setOnSubItemClickListener(object : OnSubItemClickListener {
                override fun onSubItemClick(position: Int) {
                }

            })
            .setOnProgressListener(object : OnProgressListener {
                override fun onStart() {
                }

                // A null bitmap uploads nothing. uploadSuccessUrls then never fires and no group
                // is created.
                override fun onComplete(bitmap: Bitmap?) {
                    bitmap?.let {
                        //保存为文件并上传
                        fileNetViewModel.saveBitmapToFileAndUpload(it)
                    }
                }

            })
            .build()
    }
}
