/*
 * Shows a user's profile screen from the SearchUserInfo passed in the launching intent under
 * "info": avatar, name, signature and one row per organization entry. onCreate fills these views,
 * links the avatar to ImagePickerActivity, the add-friend row to AddFriendActivity and the
 * send-message row to ChatActivity, then sets row visibility from the self, friendShip and
 * focusShip flags. The follow toggle calls focusUser or unFocusUser on UserOperateViewModel.
 * loadDeparts runs last, so it can show the send-message row after the flag checks have set
 * visibility.
 */
package com.zenvatro.kschat.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.MutliDepartInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.SearchUserInfo
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.createDrawable
import com.zenvatro.kschat.createPressDrawable
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.startActivity
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.UserOperateViewModel

import kotlinx.android.synthetic.main.activity_friendinfo.*

class FriendInfoActivity : BaseLoadingActivity() {
    // Read lazily on first use in onCreate. The cast throws if the "info" extra is missing or is
    // not a SearchUserInfo.
    val searchUserInfo by lazy { intent.getSerializableExtra("info") as SearchUserInfo }
    val userOperateViewModel by lazy {
        ViewModelProvider(this).get(UserOperateViewModel::class.java)
    }

    // Returning null supplies no view model to the loading base class.
    override fun getLoadingViewModel(): BaseViewModel? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightBar()
        setContentView(R.layout.activity_friendinfo)

        val titleText = findViewById<TextView>(R.id.ct_titleView)
        titleText.text = "好友信息"

        val addFriendView = findViewById<RelativeLayout>(R.id.af_addFriendView)
        addFriendView.background = createColorPressDrawable(this, Color.WHITE, Color.parseColor("#bbbbbb"))

        val headView = findViewById<ImageView>(R.id.af_headView)
        // A null picture is passed as an empty string, with the default head icon as the drawable
        // argument.
        headView.loadUrlWithRoundLoadDrawable(searchUserInfo.pic ?: "",
            R.mipmap.icon_head_default, MultiTransformation(CenterCrop(), RoundedCorners(dip(8))))

        val nameView = findViewById<TextView>(R.id.af_userNameView)
        nameView.text = searchUserInfo.userName

        val signView = findViewById<TextView>(R.id.af_signView)
        signView.text = searchUserInfo.sign

        headView.clickWithTrigger {
            // A tap does nothing when there is no picture URL.
            searchUserInfo.pic?.let {
                startActivity<ImagePickerActivity>(
                    "index" to 0,
                    "urlList" to listOf(it))
            }
        }

        addFriendView.background = createColorPressDrawable(this, Color.WHITE, Color.parseColor("#f0f0f0"))
        val sendMsgView = findViewById<RelativeLayout>(R.id.af_sendMsgView)
        sendMsgView.background = createColorPressDrawable(this, Color.WHITE, Color.parseColor("#f0f0f0"))
        addFriendView.clickWithTrigger {
            startActivity<AddFriendActivity>("info" to searchUserInfo)
        }
        sendMsgView.clickWithTrigger {
            startActivity<ChatActivity>(
                "param_friend_info" to FriendInfo(
                    searchUserInfo.uid,
                    searchUserInfo.pic,
                    searchUserInfo.userName,
                    searchUserInfo.uid)
            )
            // Finishing here removes this screen from the back stack once the chat opens.
            finish()
        }

        // Your own profile hides both action rows and the follow toggle and gets its own title.
        if (searchUserInfo.self) {
            sendMsgView.visibility = View.GONE
            addFriendView.visibility = View.GONE
            af_focusLayout.visibility = View.GONE
            titleText.text = "我的信息"
        } else {
            af_focusLayout.visibility = View.VISIBLE

            // For a non-friend, both rows keep the visibility the layout gives them unless
            // loadDeparts shows the send-message row.
            if (searchUserInfo.friendShip) {
                sendMsgView.visibility = View.VISIBLE
                addFriendView.visibility = View.GONE
            }

            val focusView = findViewById<ImageView>(R.id.af_focusView)
            focusView.setImageDrawable(createPressDrawable(this, createDrawable(R.mipmap.bg_turn_on), createDrawable(R.mipmap.bg_turn_off)))

            focusView.isSelected = searchUserInfo.focusShip
            focusView.clickWithTrigger {
                // The toggle flips before the request is made. The `!!` on uid throws if the uid
                // is null.
                focusView.isSelected = !focusView.isSelected

                if (focusView.isSelected) {
                    userOperateViewModel.focusUser(searchUserInfo.uid!!)
                } else {
                    userOperateViewModel.unFocusUser(searchUserInfo.uid!!)
                }
            }
        }

        loadDeparts(searchUserInfo.list)
    }

    private fun loadDeparts(departs: List<MutliDepartInfo>?) {
        var isMyDepart = false
        // A null list adds no rows and leaves isMyDepart false.
        departs?.forEach {
            val itemView = LayoutInflater.from(this).inflate(R.layout.item_friendinfo_depart, null)
            val organizationView = itemView.findViewById<TextView>(R.id.af_orgView)
            val departView = itemView.findViewById<TextView>(R.id.af_departView)
            val officeView = itemView.findViewById<TextView>(R.id.af_officeView)

            organizationView.text = it.orgName
            departView.text = it.deptName
            officeView.text = it.office

            // If MyApp.userInfo is null, the right-hand side is null, so any entry whose orgUid is
            // null also counts as a match.
            if (it.orgUid == MyApp.userInfo?.majorOrgUid) {
                isMyDepart = true
            }

            // Each row is inserted at index 0, so rows appear in reverse list order: for [A, B], B
            // is shown above A.
            af_container.addView(itemView, 0)
        }

        // A shared organization shows the send-message row even for a non-friend. This runs after
        // the friendShip check, so it can show a row that the check left hidden.
        if (!searchUserInfo.self && isMyDepart) {
            af_sendMsgView.visibility = View.VISIBLE
        }
    }
}
