/*
 * Lists the user's friends sorted by letter and either opens a chat when a row is tapped or, in
 * choose mode, lets the user tick friends and hand them back to the caller. Launch extras set the
 * mode, the uids locked as already chosen and the preselected list. Every row binder reads and
 * changes the shared selectUsers list, which the OK button returns as the result. The view model's
 * friendsList feeds the adapter after sorting, and a delete event from EventBus removes a row in
 * place; registration in onCreate is paired with unregistration in onDestroy.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.zenvatro.kschat.DelFriendCommand
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.FriendsViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FriendsActivity : BaseLoadingActivity() {

    lateinit var recyclcerView: RecyclerView

    override fun getLoadingViewModel(): BaseViewModel? = null

    val chooseMode:Boolean by lazy {
        intent.getBooleanExtra("DEPARTS_CHOOSE_MODE",false)
    }

    val disableSelectUsers:String by lazy {
        intent.getStringExtra("DEPARTS_CHOOSE_DISABLE_SELECTUSERS")?:""
    }

    /**
     * This one mutable list is shared by every bound row and sent back by the OK button; contains
     * and remove go by FriendInfo equality, so preselected entries show as checked only when they
     * equal the copy each row builds as dataInfo.
     */
    val selectUsers:ArrayList<FriendInfo> by lazy {
        intent.getSerializableExtra("DEPARTS_CHOOSE_SELECTUSERS") as ArrayList<FriendInfo>? ?:ArrayList<FriendInfo>()
    }

    val friendsViewModel: FriendsViewModel by lazy {
        ViewModelProvider(this).get(FriendsViewModel::class.java)
    }

    val adapter: BaseRecyclerAdapter<FriendInfo> by lazy {
        BaseRecyclerAdapter(
            R.layout.item_depart,
            mutableListOf()
            ) { itemView, info, position ->
                val dataInfo = FriendInfo(
                    null, info.friendPic, info.friendName, info.friendUid, null, null, null, null, null,
                    friendsViewModel.getSortLetter(info.friendName))
                if (chooseMode){
                    itemView.findViewById<CheckBox>(R.id.id_checkBox).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<CheckBox>(R.id.id_checkBox).visibility = View.GONE
                }
                // Clearing the listener first stops a recycled row's old listener from adding or
                // removing the previous friend while the checked state below is reset.
                itemView.findViewById<CheckBox>(R.id.id_checkBox).setOnCheckedChangeListener(null)
                // disableSelectUsers is one comma-joined string, so the uid is looked up among its
                // parts; a row without a uid is never disabled.
                if (disableSelectUsers.split(",").contains(info.friendUid)) {//禁用
                    // Locked rows show as checked and dimmed but are never added to selectUsers,
                    // because the listener is attached only after this.
                    itemView.findViewById<CheckBox>(R.id.id_checkBox).isEnabled = false
                    itemView.findViewById<CheckBox>(R.id.id_checkBox).isChecked = true
                    itemView.setOnClickListener(null)
                    itemView.alpha = 0.6f
                } else {
                    itemView.findViewById<CheckBox>(R.id.id_checkBox).isEnabled = true
                    itemView.findViewById<CheckBox>(R.id.id_checkBox).isChecked = selectUsers.contains(dataInfo)
                    itemView.setOnClickListener {
                        itemView.findViewById<CheckBox>(R.id.id_checkBox).isChecked =
                            !itemView.findViewById<CheckBox>(R.id.id_checkBox).isChecked
                    }
                    itemView.alpha = 1f
                }
                // Attached after the checked state is set, so binding alone never changes
                // selectUsers; later each toggle adds dataInfo at most once or removes it.
                itemView.findViewById<CheckBox>(R.id.id_checkBox).setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked == true) {
                        if (selectUsers.contains(dataInfo) == false) {
                            selectUsers.add(dataInfo)
                        }
                    } else {
                        selectUsers.remove(dataInfo)
                    }
                }

                itemView.findViewById<ImageView>(R.id.id_iconView).loadUrlWithRoundLoadDrawable(
                    info.friendPic ?: "",
                    R.mipmap.icon_head_default,
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(
                            itemView.context.dip(8)
                        ))
                )
                itemView.findViewById<TextView>(R.id.id_nameView).text = info.friendName
                // The second line joins the org and department names through
                // CommonUtil.stringAdds.
                itemView.findViewById<TextView>(R.id.id_countView).text = CommonUtil.stringAdds(info.majorOrgName,info.majorDeptName)

                // In choose mode a tap toggles the checkbox unless the uid is locked; otherwise it
                // opens ChatActivity with the row's full info, not the trimmed dataInfo copy.
                itemView.clickWithTrigger {
                    if (chooseMode){
                        if (disableSelectUsers.split(",").contains(info.friendUid)//并且禁用的直接返回
                            == false) {
                            itemView.findViewById<CheckBox>(R.id.id_checkBox).isChecked = !itemView.findViewById<CheckBox>(R.id.id_checkBox).isChecked
                        }
                    }else{
                        val chatIntent = Intent(this@FriendsActivity, ChatActivity::class.java)
                        fillIntentArguments(chatIntent, arrayOf("param_friend_info" to info))
                        startActivity(chatIntent)
                    }
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_depart)
        setLightBar()
        EventBus.getDefault().register(this)
        recyclcerView = findViewById<RecyclerView>(R.id.ad_recyclcerView)
        recyclcerView.layoutManager = LinearLayoutManager(this)
        recyclcerView.setHasFixedSize(true)
        findViewById<TextView>(R.id.ct_titleView).text = "我的好友"
        findViewById<TextView>(R.id.ad_tipView).visibility = View.GONE
        if (chooseMode){
            findViewById<TextView>(R.id.ct_okView).text = "确定"
            findViewById<TextView>(R.id.ct_okView).clickWithTrigger {
                // The result is the activity's own launch intent, with the updated list put under
                // the key it was read from, so the caller reads one extra both ways.
                intent.putExtra("DEPARTS_CHOOSE_SELECTUSERS",selectUsers)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }

        recyclcerView.adapter = adapter

        friendsViewModel.friendsList.observe(this, Observer {
            // A–Z by the pinyin letter of the name, "#" last
            val sorted = it.onEach { f -> f.sortLetters = friendsViewModel.getSortLetter(f.friendName) }.toMutableList()
            friendsViewModel.sortFriendByABC(sorted)
            adapter.setData(sorted)
            // Serialises the list in the order it arrived, not the sorted copy, though its items
            // now carry their sortLetters.
            friendsShareRef = Gson().toJson(it)
        })
        // Only starts the load; results reach the adapter through the observer above.
        friendsViewModel.firstPageFriendRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * 接收删除好友事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveDelFriendCommand(delFriendCommand: DelFriendCommand){
        // Only events with flag true act: the first row with a matching uid is removed and the
        // whole list is redrawn, and an unknown uid changes nothing.
        if (delFriendCommand.flag == true) {
            val deleteItem = adapter.itemList.firstOrNull {
                it.friendUid == delFriendCommand.friendUid
            }
            if (deleteItem != null) {
                adapter.itemList.remove(deleteItem)
                adapter.notifyDataSetChanged()
            }
        }
    }

}
