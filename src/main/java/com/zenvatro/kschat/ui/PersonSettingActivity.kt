/*
 * Builds a chat-settings screen for one friend entirely in code, adding rows to the aps_container
 * LinearLayout and cells to two GridLayouts. The friend comes in as a serialized intent extra, and
 * onCreate starts two queries: the notification setting and a lookup of the friend by uid. The
 * LiveData observers build the views when those results arrive. Deleting a friend goes out through
 * MyApp.chatServer, and the result comes back as a DelFriendCommand over EventBus, which the
 * activity listens for between onCreate and onDestroy.
 */
package com.zenvatro.kschat.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenvatro.kschat.DelFriendCommand
import com.zenvatro.kschat.EventMessage
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.baseTcpMap
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.ui.custom.ConfirmOrCancelDialog
import com.zenvatro.kschat.ui.custom.SlideSwitch
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.ChatViewModel
import com.zenvatro.kschat.vm.FriendsViewModel

import androidx.lifecycle.ViewModelProvider

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonSettingActivity : BaseLoadingActivity() {

    /**
     * Read lazily from the "param_friend_info" extra and null when that extra is absent; every
     * action below goes through friendInfo?.friendUid, so a missing friend makes those actions do
     * nothing.
     */
    val friendInfo: FriendInfo? by lazy {
        intent.getSerializableExtra("param_friend_info") as FriendInfo?
    }

    /**
     * Both view models come from ViewModelProvider(this), so they are scoped to this activity and
     * shared by the observers and dialogs below.
     */
    val chatViewModel by lazy { ViewModelProvider(this).get(ChatViewModel::class.java) }
    val friendsViewModel by lazy { ViewModelProvider(this).get(FriendsViewModel::class.java) }

    /**
     * Supplies no view model to the base loading activity.
     */
    override fun getLoadingViewModel(): BaseViewModel? = null

    /**
     * Created on first use and reused afterwards. Confirming deletes this friend's chat records,
     * passing false as the second argument. The success toast is shown as soon as the call
     * returns, not on a reported result. The cancel action is null.
     */
    private val clearRecordDialog by lazy {
        ConfirmOrCancelDialog(this,{
            friendInfo?.friendUid?.apply {
                chatViewModel.deleteChatRecord(this, false)
                toast("清除聊天记录成功")
            }
        }, null)
    }

    /**
     * Confirming copies baseTcpMap, adds friendUid and calls delFriend; if chatServer is null
     * nothing is sent. The outcome is handled only in receiveDelFriendCommand.
     */
    private val confirmDialog by lazy {
        ConfirmOrCancelDialog(this,{
            friendInfo?.friendUid?.apply {
                val map = baseTcpMap()
                map["friendUid"] = this
                MyApp.chatServer?.delFriend(map)
            }
        }, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_setting)

        setLightBar()
        // Must stay paired with the unregister in onDestroy; receiveDelFriendCommand depends on
        // this registration.
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.ct_titleView).setText("聊天设置")
        findViewById<TextView>(R.id.ct_backView).compoundDrawablePadding = 0
        findViewById<TextView>(R.id.ct_backView).setText("返回")

        //查询消息通知设置
        friendInfo?.friendUid?.apply {
            // The answer arrives on msgNotifySetting, whose observer builds most of the screen.
            chatViewModel.getMsgNotifySettingById(this)
        }

        // The delete button is appended to aps_container only for a non-null result with
        // friendShip true. It therefore lands after whatever rows already exist when this LiveData
        // emits, so its position depends on which of the two queries answers first.
        friendsViewModel.searchUserInfos.observe(this, Observer {
            if (null != it) {
                if(it.friendShip) {
                    addSubmitBtn("删除好友") {
                        confirmDialog.setContent("确认删除此好友？")
                        confirmDialog.show()
                    }
                }
            }
        })
        friendInfo?.friendUid?.let {
            friendsViewModel.queryFriendByUid(it)
        }

        // Each emission adds a full set of grid cells and rows. A null setting is accepted, and
        // the toggles then default to off.
        chatViewModel.msgNotifySetting.observe(this, Observer {


            // Avatar cells use the width minus 30dp, split five ways; record-type cells use the
            // full width, split four ways. For example, if allWidth returns 1080 and dip(30)
            // returns 90, then w = 990 / 5 = 198 and recordTypeWidth = 1080 / 4 = 270.
            val scWidth = allWidth(1f) - dip(30)
            val w = scWidth / 5
            val recordTypeWidth = allWidth(1f) / 4
            // A missing picture becomes an empty URL, and a null friendName shows as "null"
            // because of toString(). Tapping opens FriendInfoActivity with the looked-up user, and
            // only once the lookup has a value; before that the tap does nothing.
            addUserItemView(
                friendInfo?.friendPic ?: "",
                friendInfo?.friendName.toString(),
                w
            ) {
                friendsViewModel.searchUserInfos.value?.apply {
                    val intent = Intent(this@PersonSettingActivity, FriendInfoActivity::class.java)
                    fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("info" to this))
                    startActivity(intent)
                }
            }

            // All four record cells pass friendInfo.uid, not friendUid, as chaterUid, or "" when
            // it is missing. Search, link and file all open SearchActivity and differ only in the
            // linkMessage or fileMessage flag; images open ImageRecordActivity.
            addRecordTypeItemView(R.mipmap.icon_chatrecord_search, "搜索", recordTypeWidth) {
                val intent = Intent(this, SearchActivity::class.java)
                fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("chaterUid" to (friendInfo?.uid ?: "")))
                startActivity(intent)
            }
            addRecordTypeItemView(R.mipmap.icon_chatrecord_pic, "图片", recordTypeWidth) {
                val intent = Intent(this, ImageRecordActivity::class.java)
                fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("chaterUid" to (friendInfo?.uid ?: "")))
                startActivity(intent)
            }
            addRecordTypeItemView(R.mipmap.icon_chatrecord_url, "链接", recordTypeWidth) {
                val intent = Intent(this, SearchActivity::class.java)
                fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("chaterUid" to (friendInfo?.uid ?: ""),"linkMessage" to true))
                startActivity(intent)
            }
            addRecordTypeItemView(R.mipmap.icon_chatrecord_file, "文件", recordTypeWidth) {
                val intent = Intent(this, SearchActivity::class.java)
                fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("chaterUid" to (friendInfo?.uid ?: ""),"fileMessage" to true))
                startActivity(intent)
            }
            //置顶聊天
            val setTopTime = it?.setTopTime?: 0L
            // Pinned means setTopTime > 0. Turning it on stores the current time in milliseconds,
            // and turning it off stores 0, so the row reads as pinned on the next load exactly
            // when a timestamp was saved.
            addCheckboxItem("置顶聊天",setTopTime > 0,true,0) { checked ->
                friendInfo?.friendUid?.apply {
                    chatViewModel.updateSessionTime(this,if(checked) System.currentTimeMillis() else 0)
                }

            }
            //消息免打扰
            val isDisturb = it?.disturb
            // Only disturb == 1 counts as on, so a null or any other value shows as off; toggling
            // writes 1 or 0, with false as the third argument.
            addCheckboxItem("消息免打扰",isDisturb == 1,false,0) {checked ->
                friendInfo?.friendUid?.apply {
                    chatViewModel.updateDisturb(this,if(checked) 1 else 0,false)
                }
            }
            //清空聊天记录
            addItem("清空聊天记录","",false,false,dip(10)){
                // The content is set again before each show because the same lazily created dialog
                // is reused.
                clearRecordDialog.setContent("是否清除所有聊天记录？")
                clearRecordDialog.show()
            }

        })
    }

    /**
     * Unregistering balances the register call in onCreate, so events stop reaching this finished
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread. Only flag == true counts as success, so a null flag is treated as a
     * failure. On success it posts CLOSE_CHAT_ACTIVITY, removes the session for the uid carried in
     * the command (not friendInfo), and finishes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveDelFriendCommand(delFriendCommand: DelFriendCommand) {
        if (delFriendCommand.flag == true) {
            EventBus.getDefault().post(EventMessage("CLOSE_CHAT_ACTIVITY"))
            delFriendCommand.friendUid?.apply {
                chatViewModel.deleteSessionRecord(this)
            }
            toast("删除成功")
            finish()
        } else {
            toast("删除失败")
        }
    }

    /**
     * Appends a full-width button with a red background that darkens to #ee0000 when pressed and
     * 10dp rounded corners. Clicks go through clickWithTrigger, and a null onClick makes the tap
     * do nothing.
     */
    fun addSubmitBtn(title: String, onClick: (() -> Unit)? = null) {
        val tv = TextView(this)
        tv.text = title
        tv.textSize = 16f
        tv.setTextColor(Color.WHITE)
        tv.gravity = Gravity.CENTER
        val lp = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        tv.layoutParams = lp
        tv.setPadding(0, dip(10), 0, dip(10))
        // The margins still take effect even though they are set after the params were assigned,
        // because lp is the same object the view holds and the view is not yet attached.
        lp.setMargins(dip(15), dip(30), dip(15), dip(30))
        tv.background = createColorPressDrawable(this,
            Color.RED,
            Color.parseColor("#ee0000"),
            radius = dip(10)
        )
        tv.clickWithTrigger {
            onClick?.invoke()
        }
        findViewById<LinearLayout>(R.id.aps_container).addView(tv)
    }


    /**
     * Adds a labelled SlideSwitch row to aps_container. A null topMargin counts as 0, and when
     * isLine is true a 1px #979797 divider follows the row.
     */
    private fun addCheckboxItem(
        name: String,
        defValue: Boolean,
        isLine: Boolean? = true,
        topMargin: Int? = 0,
        onCheckedChange: ((Boolean) -> Unit)? = null
    ) {
        val v = View.inflate(this, R.layout.item_chat_setting_checkbox, null)
        val tv = v.findViewById<TextView>(R.id.ip_nameView)
        val ss = v.findViewById<SlideSwitch>(R.id.ip_arrowView)
        tv.text = name
        findViewById<LinearLayout>(R.id.aps_container).addView(v)
        val lp = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        lp.topMargin = topMargin ?: 0
        v.layoutParams = lp
        // The initial state is set before the slide listener is attached. Open and close on the
        // switch then report true and false to onCheckedChange.
        ss.setState(defValue)
        ss.setSlideListener(object : SlideSwitch.SlideListener {
            override fun open() {
                onCheckedChange?.invoke(true)
            }

            override fun close() {
                onCheckedChange?.invoke(false)
            }
        })
        if (isLine == true) {
            val view = View(this)
            view.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 1)
            view.setBackgroundColor(Color.parseColor("#979797"))
            findViewById<LinearLayout>(R.id.aps_container).addView(view)
        }
    }

    /**
     * Adds a vertical cell to aps_gridLayout: a 45dp avatar, center-cropped with 8dp rounded
     * corners and icon_head_default as the placeholder, with a 12sp name below it. A null width
     * falls back to WRAP_CONTENT.
     */
    fun addUserItemView(url: String, name: String, width: Int? = WRAP_CONTENT, onClick: (() -> Unit)? = null) {
        val itemContainer = LinearLayout(this)
        itemContainer.orientation = LinearLayout.VERTICAL
        itemContainer.gravity = Gravity.CENTER_HORIZONTAL


        val imageView = ImageView(this)
        imageView.loadUrlWithRoundLoadDrawable(url, R.mipmap.icon_head_default, MultiTransformation(
            CenterCrop(), RoundedCorners(dip(8))))
        imageView.layoutParams = LinearLayout.LayoutParams(dip(45),dip(45))

        val nameView = TextView(this)
        nameView.setTextColor(Color.BLACK)
        nameView.textSize = 12f
        nameView.text = name
        nameView.gravity = Gravity.CENTER_HORIZONTAL
        val nLp = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        nLp.topMargin = dip(5)
        nameView.layoutParams = nLp

        itemContainer.addView(imageView)
        itemContainer.addView(nameView)

        val lp = LinearLayout.LayoutParams(width ?: WRAP_CONTENT, WRAP_CONTENT)
        itemContainer.layoutParams = lp

        itemContainer.clickWithTrigger {
            onClick?.invoke()
        }

        findViewById<GridLayout>(R.id.aps_gridLayout).addView(itemContainer)
    }

    /**
     * Same column layout as addUserItemView, but it uses a local icon resource and 16sp text, and
     * the cell goes into aps_recordTypeGridLayout. The click handler is attached after the cell is
     * added, which works the same way.
     */
    fun addRecordTypeItemView(icon: Int, name: String, width: Int? = WRAP_CONTENT, onClick: (() -> Unit)? = null) {
        val itemContainer = LinearLayout(this)
        itemContainer.orientation = LinearLayout.VERTICAL
        itemContainer.gravity = Gravity.CENTER_HORIZONTAL


        val imageView = ImageView(this)
        imageView.setImageResource(icon)

        val nameView = TextView(this)
        nameView.setTextColor(Color.BLACK)
        nameView.textSize = 16f
        nameView.text = name
        nameView.gravity = Gravity.CENTER_HORIZONTAL
        val nLp = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        nLp.topMargin = dip(5)
        nameView.layoutParams = nLp

        itemContainer.addView(imageView)
        itemContainer.addView(nameView)

        val lp = LinearLayout.LayoutParams(width ?: WRAP_CONTENT, WRAP_CONTENT)
        itemContainer.layoutParams = lp
        findViewById<GridLayout>(R.id.aps_recordTypeGridLayout).addView(itemContainer)
        itemContainer.clickWithTrigger {
            onClick?.invoke()
        }

    }

    /**
     * Adds a tappable row with a white background that turns #f1f1f1 when pressed, plus an
     * optional divider. Unlike the other builders it uses a plain setOnClickListener rather than
     * clickWithTrigger.
     */
    private fun addItem(
        name: String,
        desc: String,
        isArrow: Boolean,
        isLine: Boolean? = true,
        topMargin: Int? = 0,
        onClick: (() -> Unit)? = null
    ) {
        val v = View.inflate(this, R.layout.item_chat_setting, null)
        val tv = v.findViewById<TextView>(R.id.ip_nameView)
        val iv = v.findViewById<ImageView>(R.id.ip_arrowView)
        val desView = v.findViewById<TextView>(R.id.ip_descView)
        v.background = createColorPressDrawable(this, Color.WHITE, Color.parseColor("#f1f1f1"))
        tv.text = name
        desView.text = desc
        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without an arrow
        // keep the same layout.
        iv.visibility = (if (isArrow) View.VISIBLE else View.INVISIBLE)
        findViewById<LinearLayout>(R.id.aps_container).addView(v)
        v.setOnClickListener(View.OnClickListener { onClick?.invoke() })
        val lp = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        lp.topMargin = topMargin ?: 0
        v.layoutParams = lp
        if (isLine == true) {
            val view = View(this)
            view.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 1)
            view.setBackgroundColor(Color.parseColor("#979797"))
            findViewById<LinearLayout>(R.id.aps_container).addView(view)
        }
    }


}
