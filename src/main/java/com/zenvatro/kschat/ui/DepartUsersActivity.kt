/*
 * Lists the users of the department passed in the "info" extra, fed by FriendsViewModel's
 * usersList. In normal mode, tapping a user opens ChatActivity with that user. In choose mode,
 * each row toggles a checkbox that adds or removes a FriendInfo in selectUsers, and the confirm
 * button returns that list as the activity result. Users whose uid is in the comma-separated
 * disabled extra show as checked and dimmed and cannot be toggled. The observer is attached before
 * the department id is set and the first page is requested.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenvatro.kschat.DepartInfo
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.R
import com.zenvatro.kschat.UserInfo
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.FriendsViewModel

class DepartUsersActivity : BaseLoadingActivity() {

    val departInfo: DepartInfo by lazy { intent.getSerializableExtra("info") as DepartInfo }
    val chooseMode: Boolean by lazy { intent.getBooleanExtra("DEPARTS_CHOOSE_MODE",false) }
    val disableSelectUsers : String by lazy { intent.getStringExtra("DEPARTS_CHOOSE_DISABLE_SELECTUSERS") ?: "" }
    /**
     * Seeded from the caller's selection; later contains and remove calls match rows by FriendInfo
     * equality, so a preselected entry is checked only if equals treats it as the same as the
     * row's itemInfo.
     */
    val selectUsers : ArrayList<FriendInfo> by lazy {
        (intent.getSerializableExtra("DEPARTS_CHOOSE_SELECTUSERS") as ArrayList<FriendInfo>?) ?: arrayListOf()
    }

    val friendsViewModel by lazy {
        ViewModelProvider(this).get(FriendsViewModel::class.java)
    }

    lateinit var recyclcerView: RecyclerView

    val adapter by lazy {
        // Each bind builds itemInfo from the UserInfo, with the uid in the fourth slot and the
        // sort letter last. This same object is what gets tested, added and removed in
        // selectUsers.
        BaseRecyclerAdapter<UserInfo>(R.layout.item_depart, arrayListOf()) { it, info, pos ->
            val itemInfo = FriendInfo(
                null,
                info.userPic,
                info.userName,
                info.userUid,
                null,
                null,
                null,
                null,
                null,
                friendsViewModel.getSortLetter(info.userName)
            )
            if (chooseMode) {
                it.findViewById<CheckBox>(R.id.id_checkBox).visibility = View.VISIBLE
            } else {
                it.findViewById<CheckBox>(R.id.id_checkBox).visibility = View.GONE
            }
            // The old listener must be cleared first. Otherwise, setting isChecked on a recycled
            // row below would fire the previous user's listener and add or remove that user from
            // selectUsers.
            it.findViewById<CheckBox>(R.id.id_checkBox).setOnCheckedChangeListener(null)
            // Users listed as disabled are shown as already selected and cannot be toggled
            if (disableSelectUsers.split(",").contains(info.userUid)) {
                it.findViewById<CheckBox>(R.id.id_checkBox).isEnabled = false
                it.findViewById<CheckBox>(R.id.id_checkBox).isChecked = true
                it.setOnClickListener(null)
                it.alpha = 0.6f
            } else {
                it.findViewById<CheckBox>(R.id.id_checkBox).isEnabled = true
                // Restores the checked state from selectUsers, so a row scrolled away and back
                // keeps its selection.
                it.findViewById<CheckBox>(R.id.id_checkBox).isChecked = selectUsers.contains(itemInfo)
                it.setOnClickListener { _ ->
                    it.findViewById<CheckBox>(R.id.id_checkBox).isChecked = !it.findViewById<CheckBox>(R.id.id_checkBox).isChecked
                }
                it.alpha = 1f
            }
            it.findViewById<CheckBox>(R.id.id_checkBox).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // Guards against duplicates when the box is checked for a user already in
                    // selectUsers, such as one supplied by the caller.
                    if (!selectUsers.contains(itemInfo)) {
                        selectUsers.add(itemInfo)
                    }
                } else {
                    selectUsers.remove(itemInfo)
                }
            }
            it.findViewById<ImageView>(R.id.id_iconView).loadUrlWithRoundLoadDrawable(info.userPic ?: "",
                R.mipmap.icon_head_default, MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(it.context.dip(8)))
            )
            it.findViewById<TextView>(R.id.id_nameView).text = info.userName
            it.findViewById<TextView>(R.id.id_countView).text = "${info.office}"
            it.clickWithTrigger {
                if (chooseMode) {
                    // The disabled check is repeated here so a tap on a disabled row never flips
                    // its checkbox.
                    if (!disableSelectUsers.split(",").contains(info.userUid)) {
                        it.findViewById<CheckBox>(R.id.id_checkBox).isChecked = !it.findViewById<CheckBox>(R.id.id_checkBox).isChecked
                    }
                } else {
                    // Both the friend id and the uid are filled with the user's uid when opening
                    // the chat.
                    val friendInfo =
                        FriendInfo(info.userUid, info.userPic, info.userName, info.userUid)
                    val intent = Intent(this@DepartUsersActivity, ChatActivity::class.java)
                    fillIntentArguments(intent, arrayOf("param_friend_info" to friendInfo))
                    this@DepartUsersActivity.startActivity(intent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_depart)
        setLightBar()
        recyclcerView = findViewById<RecyclerView>(R.id.ad_recyclcerView)
        recyclcerView.layoutManager = LinearLayoutManager(this)
        recyclcerView.setHasFixedSize(true)
        findViewById<TextView>(R.id.ad_tipView).text = "通讯录"
        if (chooseMode) {
            findViewById<TextView>(R.id.ct_okView).text = "确定"
            findViewById<TextView>(R.id.ct_okView).clickWithTrigger {
                // The selection is written onto this activity's own launching intent, so the
                // caller gets back its original extras with DEPARTS_CHOOSE_SELECTUSERS replaced by
                // the current list.
                intent.putExtra("DEPARTS_CHOOSE_SELECTUSERS", selectUsers)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        findViewById<TextView>(R.id.ct_titleView).text = departInfo.deptName.toString()
        recyclcerView.adapter = adapter
        friendsViewModel.usersList.observe(this) {
            adapter.setData(it)
        }
        // If the department has no deptUid, onCreate returns here, no request is made and the list
        // stays empty.
        friendsViewModel.usersRequestDepartId = departInfo.deptUid ?: return
        friendsViewModel.firstPageUsersRequest()
    }

    override fun getLoadingViewModel(): BaseViewModel? {
        return null
    }
}
