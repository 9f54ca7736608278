/*
 * Lets the current user join the group passed under "info": it shows the group's picture, member
 * count and name, and the confirm button asks MyApp.chatServer to add the user. The outcome is not
 * returned by that call. It arrives later as an AddRemoveGroupUserCommand through EventBus, which
 * this activity registers for in onCreate and leaves in onDestroy. When an event confirms that
 * this user joined this group, a group notice is sent through ChatViewModel. Then ChatActivity is
 * opened for the group, and this screen closes.
 */
package com.zenvatro.kschat.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenvatro.kschat.AddRemoveGroupUserCommand
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.GroupInfoDetail
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.ChatViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ReadyAddGroupActivity : BaseLoadingActivity() {
    /**
     * The cast is non-null, so starting this activity without the extra throws on first access in
     * onCreate.
     */
    val groupDetail by lazy {
        intent.getSerializableExtra("info") as GroupInfoDetail
    }
    val chatViewModel by lazy {
        ViewModelProvider(this).get(ChatViewModel::class.java)
    }

    override fun getLoadingViewModel(): BaseViewModel? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ready_addgroup)
        setLightBar()
        // Registration happens before the button can send the request, so the confirming event
        // cannot arrive while unregistered.
        EventBus.getDefault().register(this)

        findViewById<TextView>(R.id.ct_titleView).text = "加入群聊"
        findViewById<ImageView>(R.id.ard_headView).loadUrlWithRoundLoadDrawable(
            groupDetail.pic ?: "",
            R.mipmap.icon_head_default,
            RoundedCorners(dip(8))
        )

        // The count is the size of the member list captured when the detail was passed in; it is
        // not refreshed here.
        findViewById<TextView>(R.id.ard_countView).text =
            "人数：${groupDetail.list.size}"

        findViewById<TextView>(R.id.ard_nameView).text = groupDetail.name

        findViewById<TextView>(R.id.ard_okView).background =
            createColorPressDrawable(
                this,
                Color.parseColor("#32CD32"),
                Color.parseColor("#54CD44"),
                dip(8)
            )

        findViewById<TextView>(R.id.ard_okView).clickWithTrigger {
            // The type value 0 and the single-entry userList match what receiveAddRemoveUser
            // checks for. The !! calls throw if the group uid or the user's uid or name is null.
            // If chatServer is null, the safe call skips the request with no feedback.
            MyApp.chatServer?.addGroupUsers(mutableMapOf(
                "groupUid" to groupDetail.uid!!,
                "msg" to "${MyApp.userInfo?.name}加入群聊",
                "type" to 0,
                "userList" to listOf(mutableMapOf(
                    "userUid" to MyApp.userInfo?.uid!!,
                    "userName" to MyApp.userInfo?.name!!,
                    "userPic" to MyApp.userInfo?.pic.orEmpty()
                ))
            ))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun receiveAddRemoveUser(addRemoveGroupUserCommand: AddRemoveGroupUserCommand) {
        // Only events for this group with type 0, flag true and exactly one user pass, so a batch
        // add that includes this user is ignored.
        if (addRemoveGroupUserCommand.groupUid == groupDetail.uid
            && addRemoveGroupUserCommand.type == 0
            && addRemoveGroupUserCommand.flag == true
            && addRemoveGroupUserCommand.userList.size == 1) {
            if (addRemoveGroupUserCommand.userList[0].userUid == MyApp.userInfo?.uid) {
                // The join notice is sent before navigating away; groupDetail.name!! throws here
                // if the group has no name.
                chatViewModel.sendNotifyGroupMsg("${MyApp.userInfo?.name}加入群聊",
                    groupDetail.uid!!,
                    groupDetail.name!!,
                    groupDetail.pic.orEmpty(),
                    true
                )
                runOnUiThread {
                    val intent = Intent(this, ChatActivity::class.java)
                    // The group uid fills both the first and fourth FriendInfo arguments, and the
                    // value true is stored under "param_group_id".
                    fillIntentArguments(intent, arrayOf(
                        "param_friend_info" to FriendInfo(groupDetail.uid,
                            groupDetail.pic,
                            groupDetail.name,
                            groupDetail.uid
                        ),
                        "param_group_id" to true
                    ))
                    startActivity(intent)
                    toast("加入成功")
                    // Finishing removes this screen from the back stack, so pressing back in the
                    // chat does not return to the join prompt.
                    finish()
                }
            }
        }
    }
}
