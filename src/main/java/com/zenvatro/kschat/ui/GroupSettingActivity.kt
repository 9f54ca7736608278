/*
 * Shows and edits the settings of one group chat, whose FriendInfo comes in the intent extra
 * "param_friend_info". onCreate asks the view models for both the stored detail and the group
 * detail, and either answer reaches initGroupSettingData, which clears and rebuilds the member
 * grid and the settings rows from a GroupInfoDetail. Edits made in child screens come back through
 * onActivityResult, which changes the live detail in place, redraws, stores it as JSON and sends
 * the change. Member, dissolve and owner-change replies arrive as EventBus events. The view
 * models' LiveData, the intent's FriendInfo and MyApp.userInfo are the state all these paths
 * share.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.zenvatro.kschat.AddRemoveGroupUserCommand
import com.zenvatro.kschat.ChangeGrouperReply
import com.zenvatro.kschat.DelGroupReply
import com.zenvatro.kschat.EventMessage
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.GroupDetailUser
import com.zenvatro.kschat.GroupInfoDetail
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.baseTcpMap
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.errorResId
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.startActivity
import com.zenvatro.kschat.startActivityForResult
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.socket.SendCommandOKEvent
import com.zenvatro.kschat.socket.orm.entity.SettingDetail
import com.zenvatro.kschat.ui.custom.CommonItemListDialog
import com.zenvatro.kschat.ui.custom.ConfirmOrCancelDialog
import com.zenvatro.kschat.ui.custom.SlideSwitch
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.ChatViewModel
import com.zenvatro.kschat.vm.FriendsViewModel
import kotlinx.android.synthetic.main.activity_group_setting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupSettingActivity: BaseLoadingActivity() {

    /**
     * Request codes that onActivityResult uses to tell which child screen returned, so each value
     * must stay distinct from the others.
     */
    val MODIFY_GROUP_NAME = 1
    val MODIFY_GROUP_TAG = 2
    val REQ_ADD_GROUP_USERS = 3
    val REQ_DEL_GROUP_USERS = 4
    val MODIFY_NAME_IN_GROUP = 5
    val REQ_SET_GROUPER_USERS = 6

    override fun getLoadingViewModel(): BaseViewModel? = null


    val friendsViewModel: FriendsViewModel by lazy {
        ViewModelProvider(this).get(FriendsViewModel::class.java)
    }
    val chatViewModel: ChatViewModel by lazy {
        ViewModelProvider(this).get(ChatViewModel::class.java)
    }

    /**
     * Null when the extra is missing. Most uses go through ?. and then do nothing, but
     * sendNotifyMsg, the add and remove requests and deleteSessionRecord use !! and throw instead.
     */
    val friendInfo by lazy {
        intent.getSerializableExtra("param_friend_info") as FriendInfo?
    }

    /**
     * Width of one member tile: the allWidth(1f) result less dip(30), split five ways. For
     * example, 1080 less 90 gives 198 per tile.
     */
    val userWidth by lazy {
        (allWidth(1f) - dip(30)) / 5
    }

    /**
     * Sends the dissolve request (TCP 23); the reply arrives in receiveDelGroupReply.
     */
    private val confirmDialog by lazy(DeleteGroupDialogAction(this))

    /**
     * The chosen type is saved with group/save and the screen is redrawn at once.
     */
    val typeDialog by lazy(TypeDialogAction(this))

    /**
     * Sends the exit notice, then removes the current user (TCP 22, type 1); the reply arrives in
     * receiveAddRemoveUser.
     */
    private val confirmExitGroupDialog by lazy(ExitGroupDialogAction(this))

    /**
     * Clears the records of this group.
     */
    private val clearRecordDialog by lazy(ClearRecordDialogAction(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_setting)
        setLightBar()
        // Registered here and unregistered in onDestroy, so the @Subscribe methods only receive
        // events while this activity exists.
        EventBus.getDefault().register(this)
        ct_titleView.text = "群设置"
        ct_backView.compoundDrawablePadding = 0
        ct_backView.text = "返回"

        // Four record buttons share one row, so each takes a quarter of the allWidth(1f) result.
        val horizontalWidth = allWidth(1f) / 4
        // 头像
        aps_headView.loadUrlWithRoundLoadDrawable(friendInfo?.friendPic ?: "", R.mipmap.icon_head_default, MultiTransformation(CenterCrop(), RoundedCorners(dip(8))))
        // 用户名
        aps_nameView.text = friendInfo?.friendName.toString()
        // 部门
        aps_departView.text = ""

        // Each record button opens a screen for this chat's uid. The link and file buttons open
        // the same SearchActivity as the search button, adding one boolean extra each.
        addRecordTypeItemView(R.mipmap.icon_chatrecord_search, "搜索", horizontalWidth) {
            startActivity<SearchActivity>("chaterUid" to friendInfo?.uid.orEmpty())
        }
        addRecordTypeItemView(R.mipmap.icon_chatrecord_pic, "图片", horizontalWidth) {
            startActivity<ImageRecordActivity>("chaterUid" to friendInfo?.uid.orEmpty())
        }
        addRecordTypeItemView(R.mipmap.icon_chatrecord_url, "链接", horizontalWidth) {
            startActivity<SearchActivity>("chaterUid" to friendInfo?.uid.orEmpty(), "linkMessage" to true)
        }
        addRecordTypeItemView(R.mipmap.icon_chatrecord_file, "文件", horizontalWidth) {
            startActivity<SearchActivity>("chaterUid" to friendInfo?.uid.orEmpty(), "fileMessage" to true)
        }

        // The received detail is stored as JSON under its uid before the redraw, so a later
        // getSettingDetailById can draw from it. A null uid throws here.
        friendsViewModel.groupDetailUser.observe(this, Observer {
            chatViewModel.addSettingDetail(SettingDetail(it.uid!!, Gson().toJson(it)))
            initGroupSettingData(it)
        })

        // The stored detail is decoded from JSON and drawn through the same initGroupSettingData.
        // A null value means nothing is stored, and it is skipped.
        chatViewModel.settingDetail.observe(this, Observer {
            it?.let {
                val groupInfo = Gson().fromJson(it.detailJson, GroupInfoDetail::class.java)
                initGroupSettingData(groupInfo)
            }
        })

        // The stored pin and mute arrive with the cached detail; the rows are redrawn with them.
        chatViewModel.msgNotifySetting.observe(this, Observer {
            friendsViewModel.groupDetailUser.value?.let { initGroupSettingData(it) }
        })

        // Any change of modifyState shows the success toast; its value is never read.
        chatViewModel.modifyState.observe(this, Observer {
            toast("修改成功")
        })

        friendsViewModel.searchUserInfos.observe(this, Observer {
            it?.let {
                startActivity<FriendInfoActivity>("info" to it)
            }
        })

        // Both loads start only when the group uid is known. The observers above are already
        // attached, so neither answer is missed.
        friendInfo?.uid?.let {
            chatViewModel.getSettingDetailById(it)
            friendsViewModel.getGroupInfoDetail(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    var delGroupCommandGuid = ""

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveOkCommand(event: SendCommandOKEvent) {
        if (event.guid == delGroupCommandGuid) {
        }
    }

    /**
     * Rebuilds both containers from scratch, so each call must clear them first or rows would pile
     * up. It runs on every detail update and after each local edit.
     */
    fun initGroupSettingData(groupInfo: GroupInfoDetail) {
        aps_container.removeAllViews()
        aps_gridLayout.removeAllViews()

        // The owner is the first member flagged owner; the user is a manager when any member
        // flagged manager is this user.
        val isGrouper = groupInfo.list.firstOrNull { it.owner ?: false }?.userUid == MyApp.userInfo?.uid
        // For example, when the current user is a manager but not the owner, isGrouper is false
        // and isManager is true. The delete tile then shows, but the name cannot be edited.
        val isManager = groupInfo.list.any { it.manager == true && it.userUid == MyApp.userInfo?.uid }

        // sortByDescending on a Boolean puts managers first, since true sorts above false, and the
        // stable sort keeps the server order within each half; the owner then goes before all. The
        // list is changed in place, so the uids, the delete screen and the member count all see
        // this order.
        if (groupInfo.list.size > 1)
            groupInfo.list.sortByDescending{ it.manager == true }
        groupInfo.list.sortWith(OwnerFirstComparator())

        // Uids of every member, including those not drawn. They go to the add screen as
        // already-selected users, and a copy made at click time goes to the member query.
        val uids = mutableListOf<String>()

        for ((index, groupUser) in groupInfo.list.withIndex()) {
            groupUser.userUid?.let { uids.add(it) }
            // Only indexes 0 to 14, the first fifteen members, get a tile. Later members still add
            // their uid and count toward the member total.
            if (index > 14) {

            } else {
                // The label is the member's remark unless it is null or empty, then the user name,
                // then an empty string. For example, remark "" and name "abc" shows abc.
                addUserItemView(groupUser.pic ?: "", groupUser.remark?.ifEmpty { null } ?: groupUser.userName ?: "", groupUser.owner ?: false, groupUser.manager ?: false, userWidth) {
                    QueryGroupUserAction(groupUser, this, ArrayList(uids))()
                }
            }
        }

        // The add tile passes a resource id, so addUserItemView sets the image directly instead of
        // loading a URL. Its result returns as REQ_ADD_GROUP_USERS.
        addUserItemView(R.mipmap.icon_more_nor, "添加", false, false, userWidth) {
            startActivityForResult<ChooseFriendActivity>(REQ_ADD_GROUP_USERS, "groupType" to "normal", "selectedUsers" to uids, "showGroup" to false, "directBack" to false)
        }

        if (isGrouper || isManager) {
            addUserItemView(R.mipmap.icon_less_nor, "删除", false, false, userWidth) {
                // The delete screen gets the sorted member list and returns the chosen members
                // under the same GROUP_USER_LIST key.
                startActivityForResult<GroupUserDelActivity>(REQ_DEL_GROUP_USERS, GroupUserDelActivity.GROUP_USER_LIST to groupInfo.list)
            }
        }

        aps_memberCntView.text = "${groupInfo.list.size}人"
        // The header name now follows the detail, replacing the intent's friendName set in
        // onCreate.
        aps_nameView.text = groupInfo.name

        // Only the owner sees the arrow and can open the editor. For other members the click does
        // nothing.
        addItem("群名称", groupInfo.name, isGrouper) {
            if (isGrouper) {
                startActivityForResult<ModifyEditActivity>(MODIFY_GROUP_NAME, "result" to groupInfo.name.orEmpty())
            }
        }

        addItem("群管理", groupInfo.labelName, isGrouper){
        }

        // Shown to every member, with the QR icon in place of the arrow. The whole detail is
        // passed to the QR screen.
        addItem("群二维码", "", true, true, icon = R.mipmap.icon_group_qrcode) {
            startActivity<QRCodeAccountActivity>("info" to groupInfo)
        }

        addItem("群类型", groupInfo.typeName, isGrouper, false) {
            if (isGrouper) {
                typeDialog.show()
            }
        }

        // A stored set-top time above zero marks the chat as pinned. With no setting yet it counts
        // as 0, so the switch starts off. Turning it on writes the current time; turning it off
        // writes 0.
        val topTime = chatViewModel.msgNotifySetting.value?.setTopTime ?: 0L
        addCheckboxItem("置顶聊天", topTime > 0L, true, dip(10)) {
            friendInfo?.friendUid?.let { uid ->
                chatViewModel.updateSessionTime(uid, if (it) System.currentTimeMillis() else 0L)
            }
        }

        // The switch is on unless the stored disturb value is exactly 0: null gives on, 0 gives
        // off, 1 gives on. Toggling writes 1 or 0.
        val disturb = chatViewModel.msgNotifySetting.value?.disturb
        addCheckboxItem("消息免打扰", disturb == null || disturb != 0, false, 0) {
            friendInfo?.friendUid?.let { uid ->
                chatViewModel.updateDisturb(uid, if (it) 1 else 0, true)
            }
        }

        // The current user's own remark, or empty if they are missing from the list or have none.
        // The same value seeds the editor.
        val remark = groupInfo.list.firstOrNull { it.userUid == MyApp.userInfo?.uid}?.remark ?: ""
        addItem("我在本群昵称", remark, true, false, dip(10)) {
            startActivityForResult<ModifyEditActivity>(MODIFY_NAME_IN_GROUP, "result" to remark)
        }

        addItem("清空聊天记录", "", false, false, dip(10)) {
            clearRecordDialog.setContent("是否清除所有聊天记录？")
            clearRecordDialog.show()
        }

        // The owner gets the transfer and dissolve buttons; every other member gets only the exit
        // button.
        if (isGrouper) {
            addSubmitBtn("群主转让", getResColor(R.color.blue), dip(30), dip(10)) {
                // The choose screen returns one GroupDetailUser under
                // GroupUserChooseActivity.GROUP_USER_LIST, which onActivityResult handles as
                // REQ_SET_GROUPER_USERS.
                startActivityForResult<GroupUserChooseActivity>(REQ_SET_GROUPER_USERS, GroupUserDelActivity.GROUP_USER_LIST to groupInfo.list)
            }

            addSubmitBtn("解散群聊", null, dip(10), dip(30)) {
                confirmDialog.setContent("确认解散群聊？")
                confirmDialog.show()
            }
        } else {
            addSubmitBtn("退出群聊", null, null, null) {
                confirmExitGroupDialog.setContent("确认退出群聊？")
                confirmExitGroupDialog.show()
            }
        }
    }

    /**
     * Appends a full-width button with white text to aps_container. A null colour gives red with a
     * fixed pressed colour, and null margins fall back to dip(30).
     */
    fun addSubmitBtn(title: String, bgColor: Int?, topMargin: Int?, bottomMargin: Int?, onClick: (() -> Unit)? = null) {
        TextView(this).apply {
            text = title
            textSize = 16f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                // LayoutParams has no setPadding, so this call resolves to the TextView's own
                // padding. The button gets dip(10) above and below its text.
                setPadding(0, dip(10), 0, dip(10))
                setMargins(dip(15), topMargin?: dip(30), dip(15), bottomMargin?: dip(30))
            }
            background = createColorPressDrawable(this@GroupSettingActivity, bgColor ?: Color.RED, bgColor ?: Color.parseColor("#ee0000"), dip(10))
            clickWithTrigger {
                onClick?.invoke()
            }
            aps_container.addView(this)
        }
    }

    /**
     * Builds one member tile and appends it to aps_gridLayout: a dip(45) square picture with an
     * optional badge, a one-line name below it, and a click action. A String url is loaded with
     * Glide, an Int is set as a resource id, and any other type leaves the picture empty.
     */
    fun addUserItemView(url: Any, name: String, isGrouper: Boolean, isManager: Boolean, width: Int? = -2, onClick: (() -> Unit)? = null) {
        LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            RelativeLayout(this@GroupSettingActivity).apply relativeLayout@{
                layoutParams = LinearLayout.LayoutParams(dip(45), dip(45))
                ImageView(this@GroupSettingActivity).apply {
                    layoutParams = RelativeLayout.LayoutParams(-1, -1)
                    this@apply
                }.let {
                    this.addView(it)
                    when (url) {
                        is String ->
                            Glide.with(it).load(url).errorResId(R.mipmap.icon_head_default)
                                .transform(MultiTransformation(CenterCrop(), RoundedCorners(dip(3))))
                                .into(it)
                        is Int -> it.setImageResource(url)
                        else -> {}
                    }
                }

                // The badge sits on the bottom edge of the picture. When both flags are set, the
                // owner label wins.
                if (isGrouper || isManager) {
                    TextView(this@GroupSettingActivity).apply {
                        layoutParams = RelativeLayout.LayoutParams(-1, -2).apply {
                            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        }
                        text = if (isGrouper) "群主" else "管理员"
                        textSize = 11f
                        gravity = Gravity.CENTER
                        setTextColor(Color.BLACK)
                        paint.isFakeBoldText = true
                        setBackgroundColor(Color.parseColor("#dfffffff"))
                        this@relativeLayout.addView(this)
                    }
                }

                this@relativeLayout
            }.let {
                this.addView(it)
            }

            TextView(this@GroupSettingActivity).apply {
                setTextColor(Color.BLACK)
                textSize = 12f
                text = name
                setLines(1)
                gravity = Gravity.CENTER_HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                    topMargin = dip(5)
                }
            }.let {
                this.addView(it)
            }

            // A null width falls back to wrap content (-2). Each tile keeps dip(15) below it.
            layoutParams = LinearLayout.LayoutParams(width ?: -2, -2).apply { bottomMargin = dip(15) }
            clickWithTrigger {
                onClick?.invoke()
            }

            aps_gridLayout.addView(this)
        }
    }

    /**
     * Same tile shape as addUserItemView, but with a local image and larger grey text, appended to
     * aps_recordTypeGridLayout.
     */
    fun addRecordTypeItemView(resId: Int, name: String, width: Int? = -2, onClick: (() -> Unit)? = null) {
        LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            ImageView(this@GroupSettingActivity).apply {
                setImageResource(resId)
                this@apply
            }.let {
                this.addView(it)
            }

            TextView(this@GroupSettingActivity).apply {
                setTextColor(Color.parseColor("#7E7E7E"))
                textSize = 16f
                text = name
                gravity = Gravity.CENTER_HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                    topMargin = dip(5)
                }
            }.let {
                this.addView(it)
            }

            layoutParams = LinearLayout.LayoutParams(width ?: -2, -2).apply { bottomMargin = dip(15) }
            clickWithTrigger {
                onClick?.invoke()
            }

            aps_recordTypeGridLayout.addView(this)
        }
    }

    /**
     * Inflates one settings row into aps_container, which presses from white to light grey. When
     * arrow is false the arrow is INVISIBLE, so it still keeps its space. An icon, when given,
     * replaces the arrow image, and line true adds a 1px divider below.
     */
    private fun addItem(name: String, desc: String?, arrow: Boolean, line: Boolean? = true, topMargin: Int? = 0, icon: Int? = null, onClick: (() -> Unit)? = null) {
        val view = View.inflate(this, R.layout.item_chat_setting, null)
        val nameView = view.findViewById<TextView>(R.id.ip_nameView)      // 名称
        val arrowView = view.findViewById<ImageView>(R.id.ip_arrowView)      // 箭头
        val descView = view.findViewById<TextView>(R.id.ip_descView)      // 描述

        view.background = createColorPressDrawable(this, Color.WHITE, Color.parseColor("#f1f1f1"))
        nameView.text = name
        descView.text = desc

        if (icon != null)
            arrowView.setImageResource(icon)

        arrowView.visibility = if (arrow) View.VISIBLE else View.INVISIBLE

        aps_container.addView(view)
        view.setOnClickListener {
            onClick?.invoke()
        }
        // Layout params are set after addView; setting them on the attached view still applies
        // them.
        view.layoutParams = LinearLayout.LayoutParams(-1, -2).apply { this.topMargin = topMargin ?: 0 }

        if (line == true) {
            View(this).apply {
                layoutParams = LinearLayout.LayoutParams(-1, 1)
                setBackgroundColor(Color.parseColor("#979797"))
                aps_container.addView(this)
            }
        }
    }

    /**
     * A row with a SlideSwitch in place of the arrow. The starting state is set before the
     * listener is attached, and the listener hands each change to onCheckChanged.
     */
    private fun addCheckboxItem(name: String, isCheck: Boolean, line: Boolean? = true, topMargin: Int? = 0, onCheckChanged: ((Boolean) -> Unit)? = null) {
        val view = View.inflate(this, R.layout.item_chat_setting_checkbox, null)
        val nameView = view.findViewById<TextView>(R.id.ip_nameView)      // 名称
        val slideSwitch = view.findViewById<SlideSwitch>(R.id.ip_arrowView)  // 开关

        nameView.text = name
        aps_container.addView(view)
        view.layoutParams = LinearLayout.LayoutParams(-1, -2).apply { this.topMargin = topMargin ?: 0 }
        slideSwitch.setState(isCheck)
        slideSwitch.setSlideListener(CheckboxSlideListener(onCheckChanged))

        if (line == true) {
            View(this).apply {
                layoutParams = LinearLayout.LayoutParams(-1, 1)
                setBackgroundColor(Color.parseColor("#979797"))
                aps_container.addView(this)
            }
        }
    }

    /**
     * Only RESULT_OK results are acted on, so a cancelled child screen changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MODIFY_GROUP_NAME) {
                val result = data?.getStringExtra("result")
                // The name is written into the live value in place. postValue delivers it again
                // later through the groupDetailUser observer, which stores and redraws, while the
                // direct call below redraws at once.
                friendsViewModel.groupDetailUser.value?.name = result
                friendsViewModel.groupDetailUser.postValue(friendsViewModel.groupDetailUser.value)
                friendsViewModel.groupDetailUser.value?.let {
                    initGroupSettingData(it)
                }
                // The intent's FriendInfo is updated too, so sendNotifyMsg below sends under the
                // new name.
                friendInfo?.friendName = result
                friendInfo?.uid?.let {
                    chatViewModel.modifyGroupInfo(mapOf("uid" to it, "name" to (result ?: "")))
                    chatViewModel.updateSessionName(it, result ?: "")
                    chatViewModel.addSettingDetail(SettingDetail(it, Gson().toJson(friendsViewModel.groupDetailUser.value)))
                }

                // The updated detail is posted on EventBus for other screens, then a notice
                // message announces the rename in the chat.
                EventBus.getDefault().post(friendsViewModel.groupDetailUser.value)
                sendNotifyMsg("${MyApp.userInfo?.name}将群名称改为\"${result}\"")
            } else if (requestCode == MODIFY_GROUP_TAG) {
                val result = data?.getStringExtra("result")
                friendsViewModel.groupDetailUser.value?.labelName = result
                friendsViewModel.groupDetailUser.postValue(friendsViewModel.groupDetailUser.value)
                friendsViewModel.groupDetailUser.value?.let {
                    initGroupSettingData(it)
                }

                friendInfo?.uid?.let {
                    chatViewModel.modifyGroupInfo(mapOf("uid" to it, "labelName" to (result ?: "")))
                    chatViewModel.addSettingDetail(SettingDetail(it, Gson().toJson(friendsViewModel.groupDetailUser.value)))
                }
            } else if (requestCode == MODIFY_NAME_IN_GROUP) {
                val result = data?.getStringExtra("result")

                // Sets the current user's remark. If the user is not in the list, nothing changes
                // locally, but the server update below still goes out.
                friendsViewModel.groupDetailUser.value?.list?.firstOrNull { it.userUid == MyApp.userInfo?.uid }?.remark = result
                friendsViewModel.groupDetailUser.postValue(friendsViewModel.groupDetailUser.value)
                friendsViewModel.groupDetailUser.value?.let {
                    initGroupSettingData(it)
                }

                friendInfo?.uid?.let {
                    chatViewModel.modifyNcInGroup(it, result ?: "")
                    chatViewModel.addSettingDetail(SettingDetail(it, Gson().toJson(friendsViewModel.groupDetailUser.value)))
                }
            } else if (requestCode == REQ_ADD_GROUP_USERS) {
                // Builds an add request (type 0). Each chosen friend becomes a map of uid, name
                // and picture, with nulls turned into empty strings. A null group uid throws, and
                // the reply comes back through receiveAddRemoveUser.
                val users = data?.getSerializableExtra("users") as ArrayList<FriendInfo>?
                users?.let {
                    var msg = StringBuilder()
                    val map = baseTcpMap()
                    map["groupUid"] = friendInfo?.uid!!
                    map["type"] = 0
                    val list = mutableListOf<MutableMap<String, String>>()

                    // Only users at indexes 0 to 3 are named in the notice text, joined with 、.
                    // Each later user appends ellipsis text instead of a name.
                    for ((index, user) in it.withIndex()) {
                        if (index <= 3) {
                            if (msg.isNotEmpty())
                                msg.append("、")
                            msg.append(user.friendName)
                        } else {
                            msg.append("...")
                        }
                        val infoMap = mutableMapOf<String, String>()
                        infoMap["userUid"] = user.friendUid ?: ""
                        infoMap["userName"] = user.friendName ?: ""
                        infoMap["userPic"] = user.friendPic ?: ""
                        list.add(infoMap)
                    }
                    map["userList"] = list
                    map["msg"] = "${MyApp.userInfo?.name}邀请${msg}加入群聊"
                    MyApp.chatServer?.addGroupUsers(map)
                }
            } else if (requestCode == REQ_DEL_GROUP_USERS) {
                // Built the same way as the add case but with type 1, from the members the delete
                // screen returned. The same addGroupUsers call carries both kinds.
                val users = data?.getSerializableExtra(GroupUserDelActivity.GROUP_USER_LIST) as ArrayList<GroupDetailUser>?
                users?.let {
                    var msg = StringBuilder()
                    val map = baseTcpMap()
                    map["groupUid"] = friendInfo?.uid!!
                    map["type"] = 1
                    val list = mutableListOf<MutableMap<String, String>>()

                    for ((index, user) in it.withIndex()) {
                        if (index <= 3) {
                            if (msg.isNotEmpty())
                                msg.append("、")
                            msg.append(user.userName)
                        } else {
                            msg.append("...")
                        }
                        val infoMap = mutableMapOf<String, String>()
                        infoMap["userUid"] = user.userUid ?: ""
                        infoMap["userName"] = user.userName ?: ""
                        infoMap["userPic"] = user.pic ?: ""
                        list.add(infoMap)
                    }
                    map["userList"] = list
                    map["msg"] = "${MyApp.userInfo?.name}将${msg}移出群聊"
                    MyApp.chatServer?.addGroupUsers(map)
                }
            } else if (requestCode == REQ_SET_GROUPER_USERS) {
                // The hard cast throws if no user came back. The request names the new owner as
                // receiveUid and the group by friendUid, and the reply arrives in
                // receiveChangeGrouper.
                val user = data?.getSerializableExtra(GroupUserChooseActivity.GROUP_USER_LIST) as GroupDetailUser
                val map = baseTcpMap()
                map["receiveUid"] = user.userUid ?: ""
                map["groupUid"] = friendInfo?.friendUid ?: ""

                MyApp.chatServer?.sendChangeGrouperMsg(map)
            }
        }
    }

    /**
     * Handles add (type 0) and remove (type 1) replies, only for this group, matched by friendUid.
     * Delivery is on the main thread, so the runOnUiThread blocks run straight away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveAddRemoveUser(addRemoveGroupUserCommand: AddRemoveGroupUserCommand) {
        if (addRemoveGroupUserCommand.groupUid == friendInfo?.friendUid) {
            if (addRemoveGroupUserCommand.type == 0) {
                if (addRemoveGroupUserCommand.flag == true) {
                    val msg = StringBuilder()
                    for (user in addRemoveGroupUserCommand.userList) {
                        if (msg.isNotEmpty())
                            msg.append("、")
                        msg.append(user.userName)

                        // New members join at the end with owner and manager set to false. The
                        // redraw below sorts them again.
                        friendsViewModel.groupDetailUser.value?.list?.add(GroupDetailUser(user.userUid, user.userPic, user.userUid, user.userName, null, false, false))
                    }

                    // The enlarged detail is stored and posted for other screens, then announced
                    // in the chat and redrawn. After that, the SettingDetail itself is posted as
                    // well.
                    val detail = SettingDetail(addRemoveGroupUserCommand.groupUid!!, Gson().toJson(friendsViewModel.groupDetailUser.value))
                    chatViewModel.addSettingDetail(detail)
                    EventBus.getDefault().post(friendsViewModel.groupDetailUser.value)

                    sendNotifyMsg("${MyApp.userInfo?.name}邀请${msg}进入群聊")

                    friendsViewModel.groupDetailUser.value?.let {
                        runOnUiThread {
                            initGroupSettingData(it)
                        }
                    }

                    EventBus.getDefault().post(detail)
                } else {
                    runOnUiThread {
                        toast("添加失败")
                    }
                }
            } else if (addRemoveGroupUserCommand.type == 1) {
                if (addRemoveGroupUserCommand.flag == true) {
                    // A successful removal whose only user is the current user means this user
                    // left. The chat screen is told to close, the session record is deleted and
                    // this screen finishes.
                    if (addRemoveGroupUserCommand.userList.size == 1 && addRemoveGroupUserCommand.userList[0].userUid == MyApp.userInfo?.uid) {
                        EventBus.getDefault().post(EventMessage("CLOSE_CHAT_ACTIVITY"))
                        chatViewModel.deleteSessionRecord(friendInfo?.uid!!)
                        runOnUiThread {
                            toast("已退出群聊")
                            finish()
                        }
                    } else {
                        for (user in addRemoveGroupUserCommand.userList) {
                            // Each removed uid drops the first member that matches it. A uid not
                            // in the list finds null and removes nothing.
                            friendsViewModel.groupDetailUser.value?.list?.remove(friendsViewModel.groupDetailUser.value?.list?.firstOrNull { it.userUid == user.userUid })
                        }

                        val detail = SettingDetail(addRemoveGroupUserCommand.groupUid!!, Gson().toJson(friendsViewModel.groupDetailUser.value))
                        chatViewModel.addSettingDetail(detail)
                        EventBus.getDefault().post(friendsViewModel.groupDetailUser.value)
                        friendsViewModel.groupDetailUser.value?.let {
                            runOnUiThread {
                                toast("移除成功")
                                initGroupSettingData(it)
                            }
                        }

                        EventBus.getDefault().post(detail)

                    }
                } else {
                    runOnUiThread {
                        toast("删除失败")
                    }
                }
            }
        }
    }

    @Subscribe
    fun receiveDelGroupReply(delGroupReply: DelGroupReply) {
        if (delGroupReply.flag) {
            if (delGroupReply.groupUid == friendInfo?.friendUid) {
                chatViewModel.deleteSessionRecord(friendInfo?.friendUid!!)
                runOnUiThread {
                    EventBus.getDefault().post(EventMessage("CLOSE_CHAT_ACTIVITY"))
                    toast("解散群聊成功")
                    finish()
                }
            }
        } else {
            runOnUiThread {
                toast("解散失败")
            }
        }
    }

    /**
     * On success the detail is fetched again, and its observer redraws, so the owner-only rows
     * follow the new owner. The reply's group is not checked.
     */
    @Subscribe
    fun receiveChangeGrouper(changeGrouperReply: ChangeGrouperReply) {
        if (changeGrouperReply.flag) {
            friendInfo?.uid?.let {
                friendsViewModel.getGroupInfoDetail(it)
            }
        }
    }

    /**
     * Sends a group notice under this group's friendUid, name and picture. A missing uid or name
     * throws.
     */
    fun sendNotifyMsg(msg: String) {
        chatViewModel.sendNotifyGroupMsg(msg, friendInfo?.friendUid!!, friendInfo?.friendName!!, friendInfo?.friendPic ?: "", true)
    }

}
