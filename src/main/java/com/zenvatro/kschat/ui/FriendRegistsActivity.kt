/*
 * Shows the user's friend requests, both received and sent, and lets the user accept a received
 * request. The list comes from `FriendsViewModel.friendRegists`, which `onCreate` observes before
 * it calls `getAllFriendRegists`. Each update replaces the adapter's data. Accepting calls
 * `submitData`, which sends a reply through `MyApp.chatServer`. Later EventBus events
 * (`AgreeAddFriendReply`, `FriendRegist`) update the matching row by `friendUid`. An agreement
 * also sends a greeting and opens `ChatActivity` in place of this screen. The subscription is
 * registered in `onCreate` and unregistered in `onDestroy`.
 */
package com.zenvatro.kschat.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvatro.kschat.AgreeAddFriendReply
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.ReplyAddFriendData
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.bothAllNotNull
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.loadUrlForRoundHeader
import com.zenvatro.kschat.randomUUid
import com.zenvatro.kschat.socket.dto.MessageDto
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.socket.orm.entity.FriendRegist
import com.zenvatro.kschat.ui.custom.LongTouchFloatMenuPop
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.RecyclerViewDivider
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.ChatViewModel
import com.zenvatro.kschat.vm.FriendsViewModel
import kotlinx.android.synthetic.main.item_friend_regist.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.UUID

class FriendRegistsActivity : BaseLoadingActivity() {

    /**
     * Assigned in onCreate; any use before that throws because it is lateinit.
     */
    lateinit var recyclcerView :RecyclerView
    /**
     * Created on first long-press and shared by every row; each long-press replaces its item list,
     * so the delete action always targets the row just pressed.
     */
    val menuPopLongTouchFloatMenuPop : LongTouchFloatMenuPop by lazy {
        LongTouchFloatMenuPop(this)
    }

    val chatViewModel:ChatViewModel by lazy {
        ViewModelProvider(this).get(ChatViewModel::class.java)
    }

    /**
     * The bind lambda runs with the row view as receiver; info is the row's request and i is its
     * bound position.
     */
    val adapter: BaseRecyclerAdapter<FriendRegist> by lazy {
        BaseRecyclerAdapter<FriendRegist>(R.layout.item_friend_regist,ArrayList<FriendRegist>(), { info, i ->
            this.im_nameView.text= info.friendName
            // Received requests prefix the sender's name, sent ones a fixed label for the current
            // user.
            this.im_contentView.text= if (info.isReceive)  "${info.friendName}：${info.sendRemark}" else "我：${info.sendRemark}"
            this.im_headView.loadUrlForRoundHeader(info.friendPic?:"")
            this.im_stateView.apply {
                // Background and listener are cleared first because row views are recycled;
                // otherwise a reused view could keep the accept button look and handler.
                this.im_stateView.background=null
                this.setOnClickListener (null)
                // operatState is 0 for pending, 1 for accepted, 2 for refused, matching the values
                // receiveAgreeCommand writes; any other value shows blank text.
                if(info.isReceive){
                    when(info.operatState){
                        0->{
                            // Only a pending received request becomes pressable; the row changes
                            // later through the EventBus handlers, not here.
                            this.background=createColorPressDrawable(this@FriendRegistsActivity, Color.parseColor("#017FFF"),Color.parseColor("#7f017FFF"),context.dip(6))
                            this.text= "接受"
                            this.setTextColor(Color.WHITE)
                            this.clickWithTrigger {
                                submitData(info,true)
                            }
                        }
                        1->{
                            text= "已添加"
                            setTextColor(Color.parseColor("#048300"))
                        }
                        2->{
                            text= "已拒绝"
                            setTextColor(Color.parseColor("#E94444"))
                        }
                        else->{
                             text= ""
                        }
                    }
                }else{
                     // Sent requests only display their status and have no action.
                     when(info.operatState){
                        0->{
                            text= "等待对方验证"
                            setTextColor(Color.parseColor("#FF863E"))
                        }
                        1->{
                            text= "已添加"
                            setTextColor(Color.parseColor("#048300"))
                        }
                        2->{
                            text= "对方已拒绝"
                            setTextColor(Color.parseColor("#E94444"))
                        }
                        else->{
                             text=""
                        }
                    }
                }
            }
            // Tapping the row opens ValiFriendActivity with the request passed under the "info"
            // key.
            this.clickWithTrigger {
                val intent = Intent(this@FriendRegistsActivity, ValiFriendActivity::class.java)
                fillIntentArguments(intent, arrayOf("info" to info))
                this@FriendRegistsActivity.startActivity(intent)
            }
            this.setOnLongClickListener {
                // Delete removes the request from storage by friendUid and from the in-memory list
                // at position i, then redraws the whole list.
                menuPopLongTouchFloatMenuPop.setItemList(listOf("删除")) {
                    friendsViewModel.deleteFriendRegist(info.friendUid!!)
                    adapter.itemList.removeAt(i)
                    adapter.notifyDataSetChanged()
                }
                // The popup drops down from the pressed row, offset 50dp horizontally.
                menuPopLongTouchFloatMenuPop.showAsDropDown(it, this.context.dip(50),0)
                true
            }
        })
    }

    val friendsViewModel : FriendsViewModel by lazy {
        ViewModelProvider(this).get(FriendsViewModel::class.java)
    }

    /**
     * No view model is handed to the base class for loading state.
     */
    override fun getLoadingViewModel(): BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_regists)
        setLightBar()
        // Registered before the list loads, so replies that arrive while the screen exists reach
        // the two @Subscribe handlers.
        EventBus.getDefault().register(this)

        recyclcerView= findViewById(R.id.ad_recyclcerView)
        recyclcerView.layoutManager= LinearLayoutManager(this)
        recyclcerView.addItemDecoration(RecyclerViewDivider(this,LinearLayoutManager.HORIZONTAL,1,getResColor(R.color.gray_split_line)));
        recyclcerView.setHasFixedSize(true);

        findViewById<TextView>(R.id.ad_tipView).text="新朋友"
        findViewById<TextView>(R.id.ct_titleView).text="好友验证"

        recyclcerView.adapter=adapter
        // Each emission replaces the adapter data; the observer is attached before
        // getAllFriendRegists so the first load is not missed.
        friendsViewModel.friendRegists.observe(this, Observer {
            adapter.setData(it)
        })

        friendsViewModel.getAllFriendRegists()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The reply carries a new id, the current user's identity, the current time and the friend's
     * identity; the only caller passes pass as true. Nothing is sent while chatServer is null.
     */
    fun submitData(friendRegist: FriendRegist, pass: Boolean) {
        val data = ReplyAddFriendData(
            randomUUid(),
            MyApp.userInfo?.loginName
            ,MyApp.userInfo?.uid
            ,MyApp.userInfo?.name
            ,CommonUtil.getNowTime("yyyy-MM-dd HH:mm:ss"),MyApp.userInfo?.pic
            ,friendRegist.friendUid,friendRegist.friendName,friendRegist.friendPic,
            "通过好友申请",
            pass
         )

        MyApp.chatServer?.replyAddFriend(data)

    }


    /**
     * Finds the first row whose friendUid matches the reply, sets operatState to 1 or 2 from
     * agree, stores msg as replyRemark and saves the row. The read flag is updated only when both
     * the user id and the friend id are non-null.
     */
    @Subscribe
    fun receiveAgreeCommand(agreeAddFriendReply: AgreeAddFriendReply) {
        val findFriendRegist = adapter.itemList.find {
            var result = false
            if (agreeAddFriendReply.friendUid == it.friendUid) {
                result = true
            }
            result
        }
        if (findFriendRegist != null) {
            findFriendRegist.operatState=if (agreeAddFriendReply.agree) 1 else 2
            findFriendRegist.replyRemark = agreeAddFriendReply.msg
            MyApp.chatDB?.friendRegistDao()?.addFriendRegist(findFriendRegist)

            bothAllNotNull(MyApp.userInfo?.uid,findFriendRegist.friendUid){userId: String, friendUid: String ->
                MyApp.chatDB?.friendRegistDao()?.updateFriendRegistRead(userId,friendUid)
            }

            // EventBus subscribers without a thread mode run on the posting thread, so the redraw
            // is moved to the UI thread.
            runOnUiThread {
                adapter.notifyDataSetChanged()

            }
            // On agreement, sends the greeting, opens the chat with this friend and closes this
            // screen. A refusal only updates the row.
            if(agreeAddFriendReply.agree){
                if(findFriendRegist.friendUid==agreeAddFriendReply.friendUid){
                    sendWelcomeText(findFriendRegist)
                    // The chat's FriendInfo is built from the reply's fields, with friendUid
                    // passed as both first and last argument.
                    val friendInfo= FriendInfo(agreeAddFriendReply.friendUid,agreeAddFriendReply.friendPic,agreeAddFriendReply.friendUserName,agreeAddFriendReply.friendUid)
                    val intent = Intent(this, ChatActivity::class.java)
                    fillIntentArguments(intent, arrayOf("param_friend_info" to friendInfo))
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * 发送打招呼消息内容
     */
    fun sendWelcomeText( friendRegist: FriendRegist) {

        // Builds a MessageDto for sending and a ChatMessage for local storage. Both share the same
        // guid, text and timestamp so the two records line up.
        val dto= MessageDto()
        dto.sendname=MyApp.userInfo?.loginName
        dto.sendnc=MyApp.userInfo?.name
        dto.receiveUid=friendRegist.friendUid
        dto.guid=UUID.randomUUID().toString()
        dto.msg="我们已经是朋友啦！"
        // Uses a compact timestamp pattern without separators, unlike the pattern submitData
        // sends.
        dto.rectime= CommonUtil.getCurrentTimeFomat("yyyyMMddHHmmss")
        dto.sendPic=MyApp.userInfo?.pic
        dto.sendUid=MyApp.userInfo?.uid
        dto.receiveName=friendRegist.friendName
        dto.receivePic=friendRegist.friendPic
        dto.msgType= MessageType.MESSAGE_TYPE_SYSTEM
        val message = ChatMessage()
        message.id=dto.guid
        message.chaterId=friendRegist.friendUid
        message.message=dto.msg
        message.photoUrl=dto.sendPic
        message.sendUserId=MyApp.userInfo?.uid
        message.sendnc=MyApp.userInfo?.name
        message.receivename=friendRegist.friendUid
        message.receiveTime=dto.rectime
        // Marked read because the current user sent the message.
        message.isRead=true
        message.messageType=MessageType.MESSAGE_TYPE_SYSTEM
        message.headPic=friendRegist.friendPic
        message.groupPhotoUrl=friendRegist.friendPic
        message.userId= MyApp.userInfo?.uid
        message.sessionName=friendRegist.friendName
        chatViewModel.sendTextMsg(dto,message,false)
    }

    /**
     * Copies only operatState and replyRemark into the matching in-memory row and redraws. Nothing
     * is written to the database here, and a request with no matching row changes nothing.
     */
    @Subscribe
    fun receiveChange(friendRegist: FriendRegist) {
        val matchingRegist = adapter.itemList.find {
            var result = false
            if (it.friendUid == friendRegist.friendUid) {
                result = true
            }
            result
        }
        matchingRegist?.run {
            operatState = friendRegist.operatState
            replyRemark = friendRegist.replyRemark
        }

        runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

}
