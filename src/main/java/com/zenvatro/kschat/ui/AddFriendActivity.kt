/*
 * Shows a friend-request form for a user passed in the launch intent, sends the request through
 * the chat server and waits for the reply, which arrives as an EventBus event. onCreate registers
 * for events before the send button can be used, and each press stores a new request id in
 * reqCommandGuid. onAddFriendReply runs on the main thread. On success it saves a request record
 * on an IO coroutine, but only if this screen sent a request, then closes the screen. The loading
 * dialog is dismissed on both outcomes, and onDestroy unregisters from EventBus.
 */
package com.zenvatro.kschat.ui

import android.graphics.Color
import android.os.Bundle
import com.zenvatro.kschat.AddFriendReply
import com.zenvatro.kschat.AddFriendData
import com.zenvatro.kschat.R
import com.zenvatro.kschat.SearchUserInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.randomUUid
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.socket.orm.entity.FriendRegist
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import kotlinx.android.synthetic.main.activity_addfriend.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddFriendActivity :  BaseLoadingActivity(){
    /**
     * Read on first use; the cast expects the launching intent to carry a SearchUserInfo under the
     * key "info".
     */
    val searchUserInfo by lazy {
        intent.getSerializableExtra("info") as SearchUserInfo
    }

    /**
     * Stays empty until the send button is pressed, so a non-empty value shows that this screen
     * sent a request.
     */
    var reqCommandGuid :String =""

    /**
     * No view model drives the loading state; the screen shows and dismisses the dialog itself.
     */
    override fun getLoadingViewModel(): BaseViewModel? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here lets onAddFriendReply receive the server's answer to a request sent
        // from this screen.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_addfriend)
        setLightBar()
        ct_titleView.text="好友请求"
        ct_okView.text="发送"
        ct_okView.setPadding(dip(10),dip(3),dip(10),dip(3))
        ct_okView.setTextColor(Color.WHITE)
        ct_okView.background=   createColorPressDrawable(this,Color.parseColor("#AF1FA9F0"),Color.parseColor("#1FA9F0"),dip(6))
        ct_okView.clickWithTrigger {
            dialog?.showContent("正在添加好友")
            // Each press gets a new id, so each press counts as its own request.
            reqCommandGuid= ct_okView.randomUUid()
            //发送好友申请
            var data= AddFriendData(reqCommandGuid,sendname = MyApp.userInfo?.loginName
                ,sendUid = MyApp.userInfo?.uid!!
                ,sendnc=MyApp.userInfo?.name
                , rectime = CommonUtil.getNowTime("yyyy-MM-dd HH:mm:ss")
                ,userPic= MyApp.userInfo?.pic
                , friendUid = searchUserInfo.uid
                , friendUserName = searchUserInfo.userName
                , friendPic = searchUserInfo.pic
                , msg = aa_remarkEdit.text.toString()
                , remarkName=aa_nameEdit.text.toString()
            )
            // The outcome is not returned here; it comes back later as an AddFriendReply event.
            MyApp.chatServer?.addFriend(data)

        }
    }


    /**
     * MAIN thread mode lets this handler call toast, finish and the dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddFriendReply(addFriendReply:AddFriendReply){
        if(addFriendReply.flag==true){
            // The database insert runs on the IO dispatcher to keep it off the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                if(reqCommandGuid.length>0){
                    // The row pairs the current user's uid with the searched user's uid and keeps
                    // the typed message and the send time.
                    MyApp.chatDB?.friendRegistDao()?.addFriendRegist(FriendRegist(MyApp.userInfo?.uid!!,
                        searchUserInfo.uid!!,
                        searchUserInfo.userName,
                        searchUserInfo.pic,
                        aa_remarkEdit.text.toString(),
                        "",
                        CommonUtil.getNowTime("yyyy-MM-dd HH:mm:ss"),
                        false,
                        1))
                }
            }

            finish()
            toast("发送好友申请成功")
        }else{
            toast("发送好友申请失败")
        }
        // Runs after either outcome, so the loading dialog never stays open after a reply.
        dialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }

}
