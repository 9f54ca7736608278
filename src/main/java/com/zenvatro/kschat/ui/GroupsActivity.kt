/*
 * Lists the user's group chats and either opens a group's chat on tap or, in choose mode, lets the
 * user tick groups and return them to the caller. Groups come from FriendsViewModel.groupsList and
 * are reordered by an optional guid list from the intent before the adapter shows them. The row
 * binder and the OK button share selectUsers, which holds ticked groups as FriendInfo objects.
 * EventBus is registered in onCreate and unregistered in onDestroy so that successful delete
 * replies remove rows.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenvatro.kschat.DelGroupReply
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.GroupInfo
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.errorResId
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.FriendsViewModel
import kotlinx.android.synthetic.main.activity_depart.*
import kotlinx.android.synthetic.main.item_depart.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupsActivity : BaseLoadingActivity() {
    override fun getLoadingViewModel(): BaseViewModel? {
        return null
    }

    lateinit var recyclcerView: RecyclerView
    val friendsViewModel: FriendsViewModel by lazy {
        ViewModelProvider(this).get(FriendsViewModel::class.java)
    }
    val chooseMode by lazy {
        intent.getBooleanExtra("DEPARTS_CHOOSE_MODE", false)
    }
    /**
     * Guids listed here are moved to the top in list order; null leaves the view model's order
     * untouched.
     */
    val groupSortGuid: ArrayList<String>? by lazy {
        intent.getSerializableExtra("GROUP_SORT_GUIDS") as ArrayList<String>?
    }
    /**
     * Comma-separated group uids that are shown ticked and cannot be changed.
     */
    val disableSelectUsers by lazy {
        intent.getStringExtra("DEPARTS_CHOOSE_DISABLE_SELECTUSERS") ?: ""
    }
    /**
     * Starts from the caller's selection, is changed by the row checkboxes and is sent back on OK;
     * contains and remove depend on FriendInfo equality, because a new wrapper is built on every
     * bind.
     */
    val selectUsers by lazy {
        intent.getSerializableExtra("DEPARTS_CHOOSE_SELECTUSERS") as ArrayList<FriendInfo>? ?: arrayListOf()
    }

    val adapter by lazy {
        BaseRecyclerAdapter(R.layout.item_depart, arrayListOf<GroupInfo>()) { groupInfo, position ->
            val groupAsFriend = FriendInfo(
                    null,
                    groupInfo.groupPic,
                    groupInfo.groupName,
                    groupInfo.groupUid,
                    null,
                    null,
                    null,
                    null,
                    null,
                    friendsViewModel.getSortLetter(groupInfo.groupName),
                    true
            )
            //项目　显示
            if (chooseMode) {
                id_checkBox.visibility = View.VISIBLE
            } else {
                id_checkBox.visibility = View.GONE
            }

            //切换时的复用问题
            id_checkBox.setOnCheckedChangeListener(null)
            //差异化显示
            if (disableSelectUsers.split(",").contains(groupInfo.groupUid)) {
                //不可选
                id_checkBox.isEnabled = false
                // The old listener was cleared just above, so ticking a locked row here does not
                // add it to selectUsers.
                id_checkBox.isChecked = true
                setOnClickListener(null)
                alpha = 0.6f
            } else {
                //可选择
                id_checkBox.isEnabled = true
                // The ticked state is read from selectUsers rather than kept in the view, so a
                // recycled row shows the right state for its new group.
                id_checkBox.isChecked = selectUsers.contains(groupAsFriend)
                setOnClickListener {
                    id_checkBox.isChecked = !id_checkBox.isChecked
                }
                alpha = 1f
            }
            // The listener is attached only after the initial state is set, so binding a row never
            // adds or removes anything by itself.
            id_checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    //添加
                    if (!selectUsers.contains(groupAsFriend)) {
                        selectUsers.add(groupAsFriend)
                    }
                } else {
                    //取消
                    selectUsers.remove(groupAsFriend)
                }
            }

            id_nameView.text = groupInfo.groupName
            id_countView.text = "${groupInfo.userCount}人"
            Glide.with(id_iconView)
                    .load(groupInfo.groupPic)
                    .transform(MultiTransformation(CenterCrop(), RoundedCorners(dip(6))))
                    .errorResId(R.mipmap.icon_contact_depart)
                    .into(id_iconView)
            // In choose mode this toggles the checkbox, unless the group is locked. Otherwise it
            // opens ChatActivity with the group marked as a group chat, passing groupUid in the
            // first and fourth FriendInfo constructor positions.
            clickWithTrigger {
                if (chooseMode) {
                    if (!disableSelectUsers.split(",").contains(groupInfo.groupUid)) {
                        id_checkBox.isChecked = !id_checkBox.isChecked
                    }
                } else {
                    val intent = Intent(this@GroupsActivity, ChatActivity::class.java)
                    fillIntentArguments(intent, arrayOf(
                            "param_friend_info" to FriendInfo(groupInfo.groupUid, groupInfo.groupPic, groupInfo.groupName, groupInfo.groupUid),
                            "param_group_id" to true
                    ))
                    this@GroupsActivity.startActivity(intent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_depart)
        setLightBar()
        EventBus.getDefault().register(this)

        recyclcerView = findViewById(R.id.ad_recyclcerView)
        recyclcerView.layoutManager = LinearLayoutManager(this)
        recyclcerView.setHasFixedSize(true)

        ct_titleView.text = "我的群聊"
        ad_tipView.visibility = View.GONE
        recyclcerView.adapter = adapter

        if (chooseMode) {
            ct_okView.text = "确定"
            ct_okView.clickWithTrigger {
                // The selection is written under the same key the caller sent and returned through
                // the launching intent.
                intent.putExtra("DEPARTS_CHOOSE_SELECTUSERS", selectUsers)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        friendsViewModel.firstPageGroupsRequest()
        friendsViewModel.groupsList.observe(this, Observer {
            // For example, with 10 groups and guids [a, b], a gets sortIndex 10 and b gets 9, so
            // they sort first. Guids that match no group are skipped, and other groups keep their
            // own sortIndex, or count as 0 when it is null. This changes the group objects in
            // place.
            groupSortGuid?.forEachIndexed { index, s ->
                it.firstOrNull { group -> group.groupUid == s }?.sortIndex = it.size - index
            }
            adapter.setData(it.sortedByDescending { group -> group.sortIndex ?: 0 })
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so a destroyed activity receives no more
        // events.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveDelGroupReply(delGroupReply: DelGroupReply) {
        // Only successful deletes change the list.
        if (!delGroupReply.flag) return
        var removeObj: GroupInfo? = null
        // Only the first matching row is removed; if the group is not in the list, nothing
        // happens.
        adapter.itemList.firstOrNull {
            it.groupUid == delGroupReply.groupUid
        }?.let {
            removeObj = it
        }
        removeObj?.let {
            adapter.itemList.remove(it)
            // Refreshes the whole list after the removal.
            adapter.notifyDataSetChanged()
        }
    }
}
