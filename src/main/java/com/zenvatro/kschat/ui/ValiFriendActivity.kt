/*
 * Shows one friend request passed in through the intent and lets the user answer it when it was
 * received. onCreate fills the screen from the FriendRegist, and setViewData picks the visible
 * controls from its direction (isReceive) and operatState. Agree and reject both call submitData,
 * which sends a reply through MyApp.chatServer. The answer returns as an AgreeAddFriendReply event
 * that updates and stores the request, redraws the view and reposts it. Events are only handled
 * between EventBus registration in onCreate and unregistration in onDestroy.
 */
package com.zenvatro.kschat.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.zenvatro.kschat.AgreeAddFriendReply
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.ReplyAddFriendData
import com.zenvatro.kschat.bothAllNotNull
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.loadUrlForRoundHeader
import com.zenvatro.kschat.randomUUid
import com.zenvatro.kschat.socket.dto.MessageDto
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.socket.orm.entity.FriendRegist
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.vm.ChatViewModel
import com.zenvatro.kschat.vm.FriendsViewModel
import kotlinx.android.synthetic.main.activity_vali_friend.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.UUID

class ValiFriendActivity : BaseActivity() {
    /**
     * Read lazily from the "info" extra. The cast throws if that extra is missing or of another
     * type. receiveAgreeCommand changes this object in place.
     */
    val friendRegist: FriendRegist by lazy {
        intent.getSerializableExtra("info") as FriendRegist
    }
    val friendsViewModel: FriendsViewModel by lazy {
        ViewModelProvider(this).get(FriendsViewModel::class.java)
    }
    val chatViewModel: ChatViewModel by lazy {
        ViewModelProvider(this).get(ChatViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vali_friend)
        // Registering here, before any reply is sent, lets receiveAgreeCommand catch the answer;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)
        setLightBar()
        ct_titleView.text = "好友验证"
        avf_remarkLayout.background = CommonUtil.createGradientDrawable(this@ValiFriendActivity.getResColor(R.color.white_f2), dip(8))
        avf_replyLayout.background = CommonUtil.createGradientDrawable(this@ValiFriendActivity.getResColor(R.color.white_f2), dip(8))
        // -1 is white as the normal state colour
        avf_agreeView.background = createColorPressDrawable(this, -1, getResColor(R.color.white_f2))
        avf_disAgreeView.background = createColorPressDrawable(this, -1, getResColor(R.color.white_f2))
        setViewData()
        // A null picture is passed on as an empty string.
        avf_headView.loadUrlForRoundHeader(friendRegist.friendPic ?: "")
        avf_nameView.text = friendRegist.friendName
        // For a received request the sender's name prefixes the remark, and for a sent one the
        // word for "me" does.
        avf_remarkView.text = "${if(friendRegist.isReceive) friendRegist.friendName else "我"}：${friendRegist.sendRemark}"
        avf_agreeView.clickWithTrigger {
            submitData(true)
        }
        avf_disAgreeView.clickWithTrigger { submitData(false) }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Starts from a read-only layout (buttons hidden, reply box shown but disabled). Only state 0
     * on a received request turns input back on. For example, a sent request with operatState 1
     * and replyRemark "hi" shows the agreed text followed by " hi". A state other than 0, 1 or 2
     * keeps the read-only layout and leaves the box text unchanged.
     */
    fun setViewData() {
        avf_agreeView.visibility = View.GONE
        avf_disAgreeView.visibility = View.GONE
        avf_replyLayout.visibility = View.VISIBLE
        avf_replyEdit.isEnabled = false
        if(friendRegist.isReceive) {
            when(friendRegist.operatState) {
                0 -> {
                    avf_agreeView.visibility = View.VISIBLE
                    avf_disAgreeView.visibility = View.VISIBLE
                    avf_replyLayout.visibility = View.VISIBLE
                    avf_replyEdit.isEnabled = true
                }
                1 -> {
                    avf_replyEdit.setText("已同意 ${friendRegist.replyRemark}")
                }
                2 -> {
                    avf_replyEdit.setText("已拒绝 ${friendRegist.replyRemark}")
                }
            }
        }else {
            when(friendRegist.operatState) {
                0 -> {
                    avf_replyEdit.setText("等待对方验证")
                }
                1 -> {
                    avf_replyEdit.setText("对方已同意 ${friendRegist.replyRemark}")
                }
                2 -> {
                    avf_replyEdit.setText("对方已拒绝 ${friendRegist.replyRemark}")
                }
            }
        }
    }

    /**
     * The typed text only sets the shown message, and pass decides agree or reject. For example, "
     * ok " trims to "ok" and gives the reply-prefixed text, while an empty box with pass true
     * gives the approval text. Nothing on screen changes here; the view updates only when the
     * reply event arrives.
     */
    fun submitData(pass: Boolean) {
        val msg = avf_replyEdit.text.toString().trim()
        val showMsg = when {
            msg.isNotEmpty() -> "回复：$msg"
            pass -> "通过好友申请"
            else -> "拒绝好友申请"
        }
        // Sender fields come from MyApp.userInfo and are null when it is null. The timestamp uses
        // "yyyy-MM-dd HH:mm:ss".
        val replyData = ReplyAddFriendData(randomUUid(), MyApp.userInfo?.loginName, MyApp.userInfo?.uid, MyApp.userInfo?.name,
            CommonUtil.getNowTime("yyyy-MM-dd HH:mm:ss"), MyApp.userInfo?.pic, friendRegist.friendUid, friendRegist.friendName,
            friendRegist.friendPic, showMsg, pass)
        // When chatServer is null the call is skipped and nothing is sent.
        MyApp.chatServer?.replyAddFriend(replyData)
    }

    /**
     * EventBus's default thread mode runs this on the posting thread, which need not be the main
     * thread. That is why the view refresh goes through runOnUiThread.
     */
    @Subscribe
    fun receiveAgreeCommand(agreeAddFriendReply: AgreeAddFriendReply) {
        // Only the answer to the request shown here changes it.
        if (friendRegist.friendUid != agreeAddFriendReply.friendUid) return
        // Agree maps to 1 and anything else to 2, the states setViewData shows as agreed and
        // rejected.
        friendRegist.operatState = if(agreeAddFriendReply.agree) 1 else 2
        friendRegist.replyRemark = agreeAddFriendReply.msg
        // The updated request is written to the database before it is marked read.
        MyApp.chatDB?.friendRegistDao()?.addFriendRegist(friendRegist)
        bothAllNotNull(MyApp.userInfo?.uid, friendRegist.friendUid) { userId, friendUid ->
            MyApp.chatDB?.friendRegistDao()?.updateFriendRegistRead(userId, friendUid)
        }
        runOnUiThread {
            setViewData()
        }
        // Reposts the same changed FriendRegist instance on the default bus for subscribers of
        // that type.
        EventBus.getDefault().post(friendRegist)
        // The screen closes only when the request is agreed. A rejection leaves it open to show
        // the result.
        if(agreeAddFriendReply.agree && friendRegist.friendUid == agreeAddFriendReply.friendUid) {
            finish()
        }
    }

    /**
     * Builds an outgoing text DTO and a local ChatMessage record that share the same guid, text
     * and rectime, then passes both to chatViewModel.sendTextMsg.
     */
    fun sendWelcomeText() {
        val dto = MessageDto().apply {
            sendname = MyApp.userInfo?.loginName
            sendnc = MyApp.userInfo?.name
            receiveUid = friendRegist.friendUid
            guid = UUID.randomUUID().toString()
            msg = "我们已经是朋友啦！"
            // Uses the compact "yyyyMMddHHmmss" format, not the one used for the reply timestamp.
            rectime = CommonUtil.getCurrentTimeFomat("yyyyMMddHHmmss")
            sendPic = MyApp.userInfo?.pic
            sendUid = MyApp.userInfo?.uid
            receiveName = friendRegist.friendName
            receivePic = friendRegist.friendPic
            msgType = MessageType.MESSAGE_TYPE_TEXT
        }
        val chatMsg = ChatMessage().apply {
            id = dto.guid
            chaterId = friendRegist.friendUid
            message = dto.msg
            photoUrl = dto.sendPic
            sendUserId = MyApp.userInfo?.uid
            sendnc = MyApp.userInfo?.name
            receivename = friendRegist.friendUid
            receiveTime = dto.rectime
            isRead = true
            messageType = MessageType.MESSAGE_TYPE_TEXT
            headPic = friendRegist.friendPic
            groupPhotoUrl = friendRegist.friendPic
            userId = MyApp.userInfo?.uid
            sessionName = friendRegist.friendName
        }
        chatViewModel.sendTextMsg(dto, chatMsg, false)
    }
}
