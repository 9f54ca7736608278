/*
 * Runs one chat screen, either with a single contact or with a group, chosen by intent extras.
 * onCreate binds the views through init, wires LiveData observers on four view models that feed
 * ChatRecordAdapter, and registers with EventBus, so incoming messages, read receipts, send
 * acknowledgements, upload results, recalls and group-setting changes all update the adapter's
 * list; onDestroy unregisters. Outgoing text, media, audio, collected items and forwarded messages
 * are built through CoreChatManager.createChatBody, added to the adapter at once with a starting
 * unread count, then sent or uploaded. Four boolean properties switch the input panels by
 * visibility in their setters, and the draft text is kept per chat in MyApp.chatTempTextMap
 * between onPause and onCreate.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.zenvatro.kschat.R
import com.zenvatro.kschat.BeDeleteGroupUser
import com.zenvatro.kschat.CallBackMsgReply
import com.zenvatro.kschat.ChatItemClick
import com.zenvatro.kschat.CollectItemData
import com.zenvatro.kschat.DialogStringItem
import com.zenvatro.kschat.EventMessage
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.GroupBeDeleteEvent
import com.zenvatro.kschat.GroupInfoDetail
import com.zenvatro.kschat.GroupReadAndUnReadUser
import com.zenvatro.kschat.ImageCollectTransferEvent
import com.zenvatro.kschat.LoadChatMessageData
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.QuoteInfo
import com.zenvatro.kschat.ReadMsgNotifyUiEvent
import com.zenvatro.kschat.RefreshChattingGroupUserEvent
import com.zenvatro.kschat.UploadChatMsgEvent
import com.zenvatro.kschat.bothAllNotNull
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.createPressDrawable
import com.zenvatro.kschat.faceCache
import com.zenvatro.kschat.startActivity
import com.zenvatro.kschat.startActivityForResult
import com.zenvatro.kschat.JLogI
import com.zenvatro.kschat.leftDrawable
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.adapter.ChatMoreAdapter
import com.zenvatro.kschat.adapter.ChatRecordAdapter
import com.zenvatro.kschat.depends.WeChatPresenter
import com.zenvatro.kschat.entity.ChatToolDto
import com.zenvatro.kschat.receiver.NewMsgClickBroadReceiver
import com.zenvatro.kschat.request.CoreChatManager
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.socket.SendCommandOKEvent
import com.zenvatro.kschat.socket.orm.ChatMessagePojo
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting
import com.zenvatro.kschat.socket.orm.entity.SettingDetail
import com.zenvatro.kschat.ui.custom.AtFriendDialog
import com.zenvatro.kschat.ui.custom.AtFriendTextSpan
import com.zenvatro.kschat.ui.custom.ChatMoreMenuPop
import com.zenvatro.kschat.ui.custom.CommonItemListDialog
import com.zenvatro.kschat.ui.custom.ConfirmOrCancelDialog
import com.zenvatro.kschat.ui.custom.MutilMsgControlPannel
import com.zenvatro.kschat.ui.custom.PressVoiceLayout
import com.zenvatro.kschat.ui.custom.UnReadMsgUserDialog
import com.zenvatro.kschat.ui.custom.watermark.WaterMarkView
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.util.MyAudioRecorder
import com.zenvatro.kschat.util.RegexUtil
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.vm.BaseViewModel
import com.zenvatro.kschat.vm.ChatViewModel
import com.zenvatro.kschat.vm.CollectViewModel
import com.zenvatro.kschat.vm.FileNetViewModel
import com.zenvatro.kschat.vm.FriendsViewModel
import com.zenvatro.kschat.vm.isChatMuted
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.MimeType

import io.github.rockerhieu.emojicon.EmojiconTextView

import java.io.File
import java.util.Properties

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity implements RestHelper and supplies fileNetViewModel through getLoadingViewModel. It
 * is both an EventBus subscriber and a LiveData owner, so it needs EventBus registration in
 * onCreate and unregistration in onDestroy.
 */
class ChatActivity : BaseAudioActivity(), RestHelper{
    /**
     * These are request codes for startActivityForResult. onActivityResult chooses its branch by
     * equality alone, so every code in use must stay distinct.
     */
    internal val REQUEST_CHOOSE_IMAGE = 1
    internal val REQUEST_CHOOSE_VIDEO = 2
    internal val REQUEST_CHOOSE_FILE = 3
    internal val REQUEST_CAMERA = 4
    internal val REQUEST_LOCATION = 5
    internal val REQUEST_SEND_COLLECT = 6
    internal val REQUEST_TRANSFER_CHOOSE_FRIEND = 7

    /**
     * The list order matters. init passes each item's position to chatClickListener(index), so
     * reordering or inserting entries changes which ChatMenuAction every icon triggers.
     */
    val chatClickItems = listOf(
        ChatItemClick(R.mipmap.icon_send_camera, "拍照"),
        ChatItemClick(R.mipmap.icon_send_pic, "相册"),
        ChatItemClick(R.mipmap.icon_send_video, "视频"),
        ChatItemClick(R.mipmap.icon_send_file, "文件"),
        ChatItemClick(R.mipmap.icon_send_location, "位置"),
        ChatItemClick(R.mipmap.icon_send_file, "我的收藏")
    )

    val clipBoardManager : ClipboardManager by lazy { getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }

    val confirmOrCancelDialog : ConfirmOrCancelDialog by lazy { ConfirmOrCancelDialog(this) }

    /**
     * This dialog is built on first use, which is normally when the "@" input filter finds group
     * details to offer.
     */
    val atFriendDialog : AtFriendDialog by lazy { createAtFriendDialog() }

    val chatMoreMenuPop : ChatMoreMenuPop by lazy { createChatMoreMenuPop() }

    val unReadUserDialog : UnReadMsgUserDialog by lazy { UnReadMsgUserDialog(this) }

    /**
     * The adapter is created on first access, which is the listView.adapter assignment in
     * onCreate. Its data list is the shared state that the observers and event handlers below
     * mutate before calling notifyDataSetChanged.
     */
    internal val mRecordAdapter: ChatRecordAdapter by lazy { createRecordAdapter() }

    /**
     * The value is read once from the intent and may be null. onCreate asserts friendInfo and its
     * friendUid as non-null when it calls getAllUnReadMsg, so the screen needs this extra.
     */
    val friendInfo: FriendInfo? by lazy {
    intent.getSerializableExtra(PARAM_FRIEND_INFO) as FriendInfo? }
    /**
     * When the extra is absent, the default false gives a single-contact chat: a contact's name
     * map, messages matched by sender, and the person settings screen.
     */
    val isGroup:Boolean by lazy { intent.getBooleanExtra(PARAM_ISGROUP, false) }
    /**
     * This is the receiveTime anchor that paging falls back on when the adapter holds no message
     * yet.
     */
    val queryTime by lazy { intent.getStringExtra(PARAM_QUERYTIME) }
    /**
     * Each view model comes from ViewModelProvider(this). It is therefore scoped to this activity
     * and outlives configuration changes, while the observers are re-added in every onCreate.
     */
    val chatViewModel: ChatViewModel by lazy { ViewModelProvider(this)[ChatViewModel::class.java] }
    val collectViewModel: CollectViewModel by lazy { ViewModelProvider(this)[CollectViewModel::class.java] }
    val fileNetViewModel: FileNetViewModel by lazy { ViewModelProvider(this)[FileNetViewModel::class.java] }
    val friendsViewModel: FriendsViewModel by lazy { ViewModelProvider(this)[FriendsViewModel::class.java] }

    internal var audioManager: AudioManager? = null
    /**
     * openSpeaker stores the voice-call volume here, and closeSpeaker writes it back.
     */
    private var currVolume = 0

    /**
     * This is set from the "uri" extra when an image is chosen. It is only used to check that the
     * file exists and is non-empty before that image is sent.
     */
    internal var takePicFile : File? = null

    /**
     * The setter shows or hides the quote bar each time the value changes. Because it calls
     * findViewById, the property must not be assigned before setContentView. addMsg reads the
     * value into the message and then resets it to null.
     */
    var quoteMsg: QuoteInfo? = null
        set(value) {
            field = value
            if (field == null) {
                findViewById<RelativeLayout>(R.id.ac_quoteLayout).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.ac_quoteLayout).visibility = View.VISIBLE
                findViewById<EmojiconTextView>(R.id.ac_quoteView).text = field?.showContent ?: ""
            }
        }

    /**
     * All of these are assigned in init(). Reading one earlier throws
     * UninitializedPropertyAccessException. The panel-switching setters further down depend on
     * them.
     */
    lateinit var titleView : TextView
    lateinit var okView : TextView
    lateinit var editView : EditText
    lateinit var bottomLayout : LinearLayout
    lateinit var listView : ListView
    lateinit var voiceModeBtn : ImageButton
    lateinit var keyboardModeBtn : ImageButton
    lateinit var sendBtn : TextView
    lateinit var moreBtn : ImageButton
    lateinit var speakPressLayout : PressVoiceLayout
    lateinit var moreLayout : LinearLayout
    lateinit var btnContainer : GridLayout
    lateinit var indicatorLayout : LinearLayout
    lateinit var editTextlayout : LinearLayout
    lateinit var faceContainer : RelativeLayout
    lateinit var viewPager : ViewPager
    lateinit var faceImgView : ImageView

    var chatWindowMaxHeight = 0

    /**
     * These are the keys for the intent extras read by the lazy properties. PARAM_FRIEND_INFO is
     * also the key under which friendInfo is handed to the settings screens.
     */
    companion object {
        const val PARAM_FRIEND_INFO = "param_friend_info"
        const val PARAM_ISGROUP = "param_group_id"
        const val PARAM_QUERYTIME = "param_querytime"
    }

    // The bodies of these factories and callbacks are the classes of this package named in each one.
    private fun createAtFriendDialog() = AtFriendDialogCreator(this)()
    private fun createChatMoreMenuPop() = ChatMoreMenuPopCreator(this)()
    private fun createRecordAdapter() = ChatRecordAdapterCreator(this)()
    private fun mutilMenuClick() = MutilPannelMenuHandler(this)
    private fun pressStateListener() = VoicePressListener(this)
    private fun chatClickListener(index: Int) = ChatMenuAction(index, this)
    private fun mediaChatBody(imageScale: String?, thumUrl: String?, file: File) = SendMediaChatMsgInit(imageScale, thumUrl, file)
    /**
     * These suspend extensions run on whatever coroutine scope launched them, which is a
     * GlobalScope IO coroutine in sendVideoMsg and sendLocationMsg.
     */
    private suspend fun CoroutineScope.sendVideoMsgBody(activity: ChatActivity, thumPath: String?, videoFilePath: String, thumScale: String?) =
        SendVideoMsgAction(activity, thumPath, videoFilePath, thumScale).run(this)
    private suspend fun CoroutineScope.sendLocationMsgBody(activity: ChatActivity, thumPath: String?, jwd: String, locDesc: String) =
        SendLocationMsgAction(activity, thumPath, jwd, locDesc).run(this)
    private suspend fun chooseImageResult(scope: CoroutineScope?, activity: ChatActivity, requestCode: Int, data: Intent?) =
        SendChosenImageAction(activity, requestCode, data).run()
    private fun collectChatMsgBody(collectItemData: CollectItemData) = SendCollectChatMsgInit(collectItemData)
    /**
     * The forwarding mode picked in the dialog goes to ForwardModeSelectedAction together with the
     * chosen users and REQUEST_TRANSFER_CHOOSE_FRIEND.
     */
    private fun transferCallback(users: ArrayList<FriendInfo>?) =
        ForwardModeSelectedAction(users, this, REQUEST_TRANSFER_CHOOSE_FRIEND, null)
    private fun sendBodyBuilder(msg: ChatMessage) = ForwardChatMsgInit(msg)
    private fun imagePickCompleteListener() = ChatImagePickListener(this)

    /**
     * The order of steps matters. setContentView must come before init binds the views, and init
     * must come before listView and editView are used. The observers are added before
     * getAllUnReadMsg starts the first load, so its result has a receiver.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        setStatus(-1, true)
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.ct_titleView).text = friendInfo?.friendName
        // The settings screen is chosen by isGroup, and both screens receive the full friendInfo,
        // asserted non-null.
        findViewById<TextView>(R.id.ct_okView).clickWithTrigger {
            if(isGroup){
                startActivity<GroupSettingActivity>(PARAM_FRIEND_INFO to friendInfo!!)
            }else{
                startActivity<PersonSettingActivity>(PARAM_FRIEND_INFO to friendInfo!!)
            }
        }

        // The watermark text joins the signed-in user's major org name and personal name through
        // CommonUtil.stringAdds.
        findViewById<WaterMarkView>(R.id.ac_waterMarkView).setText(CommonUtil.stringAdds(
            MyApp.userInfo?.majorOrgName, MyApp.userInfo?.name
        ))

        init()
        // Touching the list hides the keyboard and both bottom panels. Returning false lets the
        // ListView still scroll and handle clicks.
        listView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                CommonUtil.hideKeyboard(this@ChatActivity)
                faceLayoutSelect = false
                moreLayoutSelect = false
                return false
            }
        })
        listView.adapter = mRecordAdapter
        findViewById<MutilMsgControlPannel>(R.id.ac_mutilPanel).onMenuClick = mutilMenuClick()
        chatViewModel.updateAudioTextChatMessageComplete.observe(this, Observer {
            scrollToBottom()
        })
        // Each page is sorted by receiveTime in ascending order. A page flagged isTop holds older
        // history and is prepended, while any other page is appended. An empty maskMsgGuid scrolls
        // to the newest row.
        chatViewModel.chatMessages.observe(this, Observer<LoadChatMessageData> {
            val chatMsgData = it.chatMsgData.sortedBy { it.receiveTime }.toMutableList()
            if(it.isTop){
                mRecordAdapter.addDataFirst(chatMsgData)
            }else{
                mRecordAdapter.addData(chatMsgData)
            }
            if(it.maskMsgGuid.isEmpty()){
                scrollToBottom()
            }else{
                // For an older page, selecting its size keeps in view the row that was on top
                // before. For example, after 20 rows are prepended, row 20 is that same message.
                if(it.isTop){
                    listView.setSelection(it.chatMsgData.size)
                }
            }
        })
        chatViewModel.updateAudioTextChatMessage.observe(this, Observer {
            mRecordAdapter.setMsgAudioText(it)
        })

        // A lookup result opens the profile only when it belongs to another user. A null result or
        // the user's own record does nothing.
        friendsViewModel.searchUserInfos.observe(this, Observer {
            if(it != null){
                if(!it.self){
                    startActivity<FriendInfoActivity>("info" to it)
                }
            }
        })

        // Only a downloaded path ending in ".mp4" opens the video player from here. Other
        // downloaded files are ignored by this observer.
        fileNetViewModel.downloadFile.observe(this, Observer {
            if(it.endsWith(".mp4")){
                startActivity<ShowVideoActivity>(ShowVideoActivity.SHOW_VIDEO_PATH to it)
            }
        })

        // The stored detail JSON is parsed as GroupInfoDetail to refresh the title and the
        // member-name map. A null detail or a failed parse that yields null changes nothing.
        chatViewModel.settingDetail.observe(this, Observer { it ->
            it?.let {
                Gson().fromJson(it.detailJson, GroupInfoDetail::class.java)?.let {
                    setAdapterGroupUser(it)
                }
            }
        })

        // Fresh group details from the server are stored as a SettingDetail keyed by the group
        // uid, and then posted. The settingDetail observer above then re-renders the names, and
        // the group picture is copied into friendInfo.
        friendsViewModel.groupDetailUser.observe(this, Observer {
            val settingDetail = SettingDetail(it.uid!!, Gson().toJson(it))
            friendInfo?.friendPic = it.pic
            chatViewModel.addSettingDetail(settingDetail)
            chatViewModel.settingDetail.postValue(settingDetail)
        })

        // Removal from the adapter's data uses the element equality of ChatMessage.
        chatViewModel.deleteChatMessage.observe(this, Observer {
            mRecordAdapter.data?.removeAll(it)
            mRecordAdapter.notifyDataSetChanged()
        })

        // Everything in this block needs a friendUid. A group fetches its member list. A single
        // chat puts only the friend into nameList, so nameList.size is 1 and outgoing messages
        // start with that unread count.
        friendInfo?.friendUid?.let { friendUid ->
            chatViewModel.getSettingDetailById(friendUid)
            if(isGroup){
                friendsViewModel.getGroupInfoDetail(friendUid)
            } else {
                mRecordAdapter.nameList.put(friendInfo?.friendUid!!, friendInfo?.friendName!!)
            }

            // The draft that onPause saved is restored with its spans, and focus moves to the
            // input.
            MyApp.chatTempTextMap.get(friendUid)?.let {
                if(it.isNotEmpty()) {
                    editView.setText(it)
                    editView.setFocusable(true)
                    editView.setFocusableInTouchMode(true)
                    editView.requestFocus()
                }
            }
        }

        collectViewModel.collectState.observe(this,Observer{
            if(it){
                toast("收藏成功")
            }
        })

        // The department line is filled and shown only when the newest message carries a non-empty
        // majorDeptName. Nothing here hides it again.
        chatViewModel.newestMessageReceive.observe(this, Observer {
            if(it.majorDeptName?.isNotEmpty()==true){
                findViewById<TextView>(R.id.ct_deptNameView).text = CommonUtil.stringAdds(
                    it.majorDeptName
                    , it.majorDeptName2
                )
                findViewById<TextView>(R.id.ct_deptNameView).visibility = View.VISIBLE
            }
        })

        // History is loaded first, with an empty message id and queryTime. After that, one read
        // receipt is sent per distinct other sender of the unread messages. For example, five
        // unread messages from two users give exactly two sendMsgRead calls, because the set
        // removes duplicates.
        chatViewModel.unReadChatMessages.observe(this, Observer<List<ChatMessage>?> {
            chatViewModel.getChatMessage("", friendInfo?.friendUid, queryTime, isGroup,true)

            val set = mutableSetOf<String>()
            it?.forEach {
                if(!it.isRead && it.sendUserId != MyApp.userInfo?.uid){
                    set.add(it.sendUserId!!)
                }
            }
            set.forEach {
                chatViewModel.sendMsgRead(it,friendInfo?.friendUid!!, isGroup)
            }
        })

        // The group members who have or have not read a message are shown in the dialog each time
        // a result arrives.
        chatViewModel.unReadMsgUsers.observe(this, Observer<GroupReadAndUnReadUser> {
            unReadUserDialog.initData(it)
            unReadUserDialog.show()
        })

        chatViewModel.msgNotifySetting.observe(this, Observer<MsgNotifySetting> {
            disableChat(it.groupDisable)
        })

        // This call starts the chain: the unread list arrives in the unReadChatMessages observer,
        // which then loads the history.
        chatViewModel.getAllUnReadMsg(friendInfo?.friendUid!!)

        // Any relayout of the bottom bar, such as a panel opening or the keyboard resizing the
        // window, scrolls the list back to the newest row.
        bottomLayout.addOnLayoutChangeListener { view, i, i2, i3, i4, i5, i6, i7, i8 ->
            checkInputHeight()
        }

        // The method is also an EventBus subscriber. It is called directly with null here to fetch
        // the group setting detail once at startup.
        checkGroupSettingStatus(null)
    }

    @Subscribe
    fun refreshGroupUsers(refreshChattingGroupUserEvent: RefreshChattingGroupUserEvent) {
        if(friendInfo?.friendUid == refreshChattingGroupUserEvent.groupUid){
            friendsViewModel.getGroupInfoDetail(refreshChattingGroupUserEvent.groupUid)
        }
    }

    @Subscribe
    fun receiveImageCollect(imageCollectEvent: ImageCollectTransferEvent) {
        if(imageCollectEvent.isCollect){
            friendInfo?.friendUid?.let {
                collectViewModel.addCollectData(it, friendInfo?.friendName, listOf(imageCollectEvent.chatMessage))
            }
        }else{
            startActivityForResult<ChooseFriendActivity>(REQUEST_TRANSFER_CHOOSE_FRIEND, "info" to imageCollectEvent.chatMessage)
        }
    }

    @Subscribe
    fun notifyGroupDetail(groupInfoDetail: SettingDetail){
        // Both this and onGroupUserSettingUpdate receive every SettingDetail event; only this
        // chat's own detail is taken.
        if(isGroup && groupInfoDetail.mainKeyGuid == friendInfo?.friendUid){
            chatViewModel.settingDetail.postValue(groupInfoDetail)
        }
    }

    @Subscribe
    fun checkGroupSettingStatus(beDeleteGroupUser: BeDeleteGroupUser?){
        if(isGroup){
            friendInfo?.friendUid?.let {
                chatViewModel.getSettingDetailById(it)
            }
        }
    }

    @Subscribe
    fun groupHasBeDelete(groupBeDeleteEvent: GroupBeDeleteEvent){
        if(isGroup){
            if(friendInfo?.friendUid == groupBeDeleteEvent.groupUid){
                chatViewModel.getSettingDetailById(groupBeDeleteEvent.groupUid!!)
            }
        }
    }

    @Subscribe
    fun onEventMessage(eventMessage: EventMessage){
        when(eventMessage.tag){
            "CHAT_CLEAR_CHAT_RECORD"->{
                mRecordAdapter.clearData()
            }
            "CLOSE_CHAT_ACTIVITY"->{
                finish()
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupDetailChange(groupInfoDetail: GroupInfoDetail){
        friendInfo?.friendName = groupInfoDetail.name
        findViewById<TextView>(R.id.ct_titleView).text = friendInfo?.friendName
        setAdapterGroupUser(groupInfoDetail)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveMessage(msg: ChatMessage) {
        // An empty message (no id) is only ClientHandler's session-list refresh signal.
        if (msg.id.isEmpty()) return
        // A message belongs here if it has no groupId and was sent by this friend, or if its
        // groupId equals this chat's uid. Anything else only raises notification 10000, unless its
        // chat is muted, and returns. Reusing that id replaces the previous one rather than stacking.
        if ((msg.groupId == null || msg.groupId!!.length <= 0) && msg.sendUserId.equals(friendInfo?.friendUid)) {

        } else if (msg.groupId != null && msg.groupId!!.length > 0 && msg.groupId.equals(friendInfo?.friendUid)) {

        } else {
            if (!CommonUtil.isBackground(this)) GlobalScope.launch(Dispatchers.IO) {
                if (isChatMuted(msg.chaterId)) return@launch
                var intent = Intent(this@ChatActivity, NewMsgClickBroadReceiver::class.java)
                notificationManager.notify(10000,getNotificationBroadcast(this@ChatActivity, "昆政信", "您有新的消息", intent).build())
            }
            scrollToBottom()
            return
        }
        // The message is marked read and persisted before it is shown, because it arrives while
        // its chat is open.
        msg.isRead = true
        chatViewModel.updateMessage(msg)

        // A ChatMessagePojo carries its own count of unread group users, while a plain ChatMessage
        // is shown with 0.
        if(msg is ChatMessagePojo) {
            mRecordAdapter.addData(msg.convertMessagePojoByUnReadCnt(msg.unReadUserCnt))
        } else {
            mRecordAdapter.addData(msg.convertMessagePojoByUnReadCnt(0))
        }
        // A read receipt goes back to the sender, so the other side can lower its unread count.
        chatViewModel.sendMsgRead(msg.sendUserId!!, friendInfo?.friendUid!!, isGroup)
        scrollToBottom()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveReadMsg(readMsgNotifyUiEvent: ReadMsgNotifyUiEvent) {
        if (readMsgNotifyUiEvent.chaterId.equals(friendInfo?.friendUid)) {
            mRecordAdapter.data?.forEach {
                if (it is ChatMessagePojo) {
                    if (readMsgNotifyUiEvent.msgIds.contains(it.id)) {
                        it.unReadUserCnt = it.unReadUserCnt - 1
                    }
                }
            }
            mRecordAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveMessage(scOKEvent: SendCommandOKEvent) {
        mRecordAdapter.updateMessageStatus(scOKEvent.guid)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun uploadSuccess(uploadChatMsgEvent: UploadChatMsgEvent) {
        bothAllNotNull(uploadChatMsgEvent.ftpName, uploadChatMsgEvent.guid){ ftpName, guid->
            mRecordAdapter.refreshFtpNameById(ftpName,guid)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveCallBackMsg(callBackMsgReply: CallBackMsgReply){
        mRecordAdapter.data?.find {
            it.id == callBackMsgReply.lastMessageGUid
        }?.let {
            it.messageType = MessageType.MESSAGE_TYPE_CALLBACK
            mRecordAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun onGroupUserSettingUpdate(settingDetail: SettingDetail) {
        // postValue delivers on the main thread whatever thread EventBus posts from. Another
        // group's or contact's detail is not taken.
        if (settingDetail.mainKeyGuid == friendInfo?.friendUid) chatViewModel.settingDetail.postValue(settingDetail)
    }

    /**
     * The title counts every member, the user included. For example, five members give "Name(5)".
     * nameList excludes the user and prefers a non-empty remark, then userName, then "". Its size
     * becomes the starting unread count of each message the user sends.
     */
    private fun setAdapterGroupUser(groupInfoDetail: GroupInfoDetail) {
        findViewById<TextView>(R.id.ct_titleView).text = "${friendInfo?.friendName}(${groupInfoDetail.list.size})"
        mRecordAdapter.nameList.clear()
        groupInfoDetail.list.forEach {
            if (it.userUid != MyApp.userInfo?.uid) {
                mRecordAdapter.nameList.put(it.userUid!!, if(it.remark?.isNotEmpty()==true){it.remark}else{it.userName} ?: "")
            }
        }
        mRecordAdapter.notifyDataSetChanged()
    }

    /**
     * Only 0 enables input. 1 and 2 also put a notice into the box, while null or any other value
     * disables the controls and leaves the text as it is. Because a disabled box is skipped in
     * onPause, the notice is never saved as a draft.
     */
    private fun disableChat(disableState: Int?) {
        if (disableState == 1) {
            editView.setText("您已被移除群聊")
        }else if (disableState == 2) {
            editView.setText("该群已解散")
        }
        editView.isEnabled = disableState == 0
        voiceModeBtn.isEnabled = disableState == 0
        keyboardModeBtn.isEnabled = disableState == 0
        sendBtn.isEnabled = disableState == 0
        moreBtn.isEnabled = disableState == 0
        faceImgView.isEnabled = disableState == 0
        findViewById<TextView>(R.id.ct_okView).isEnabled = disableState == 0
    }

    private fun checkInputHeight() {
        scrollToBottom()
    }

    /**
     * init binds every lateinit view, styles the input row, fills the menu grid, installs the
     * click, touch, scroll, filter and watcher listeners, and turns on the speaker mode.
     */
    private fun init() {
        titleView = findViewById<TextView>(R.id.ct_titleView)
        okView = findViewById<TextView>(R.id.ct_okView)
        editView = findViewById<EditText>(R.id.ac_editView)
        bottomLayout = findViewById<LinearLayout>(R.id.ac_bottomLayout)
        listView = findViewById<ListView>(R.id.ac_listView)
        voiceModeBtn = findViewById<ImageButton>(R.id.ac_voiceModeBtn)
        keyboardModeBtn = findViewById<ImageButton>(R.id.ac_keyboardModeBtn)
        sendBtn = findViewById<TextView>(R.id.ac_sendBtn)
        moreBtn = findViewById<ImageButton>(R.id.ac_moreBtn)
        speakPressLayout = findViewById<PressVoiceLayout>(R.id.ac_speakPressLayout)
        moreLayout = findViewById<LinearLayout>(R.id.ac_moreLayout)
        btnContainer = findViewById<GridLayout>(R.id.ac_btnContainer)
        indicatorLayout = findViewById<LinearLayout>(R.id.ac_indicatorLayout)
        editTextlayout = findViewById<LinearLayout>(R.id.ac_editTextlayout)
        faceContainer = findViewById<RelativeLayout>(R.id.ac_faceContainer)
        viewPager = findViewById<ViewPager>(R.id.ac_viewPager)
        faceImgView = findViewById<ImageView>(R.id.ac_faceImgView)

        editView.background = CommonUtil.createGradientDrawable(Color.parseColor("#F2F7F9"), dip(20), 1, Color.parseColor("#999999"))
        findViewById<RelativeLayout>(R.id.ac_quoteLayout).background = CommonUtil.createGradientDrawable(Color.parseColor("#D7D7D7"), dip(4))
        speakPressLayout.background = createPressDrawable(this, CommonUtil.createGradientDrawable(Color.parseColor("#FFFFFF"), dip(20), 1, Color.parseColor("#999999")),
            CommonUtil.createGradientDrawable(Color.parseColor("#F2F7F9"), dip(20), 1, Color.parseColor("#999999")))
        sendBtn.background = CommonUtil.createGradientDrawable(Color.parseColor("#46A95D"), dip(5))
        okView.leftDrawable(R.mipmap.icon_chat_more, 0)

        findViewById<ImageView>(R.id.ac_closeQuoteView).clickWithTrigger { quoteMsg = null }

        findViewById<TextView>(R.id.ct_titleView).paint.isFakeBoldText = false

        findViewById<TextView>(R.id.ct_titleView).text = friendInfo?.friendName

        // Each menu item is inflated and sized so that four fit across. With allWidth(1f) at 1080
        // px and dip(30) at 90 px, each cell is (1080 - 90) / 4 = 247 px wide.
        chatClickItems.forEachIndexed { index, chatItemClick ->
            var layout = LayoutInflater.from(this).inflate(R.layout.item_chat_click,null)
            var iconView = layout.findViewById<ImageView>(R.id.icc_picView)
            var titleView =layout.findViewById<TextView>(R.id.icc_titleView)

            iconView.setImageResource(chatItemClick.resId)
            titleView.text = chatItemClick.title
            iconView.background = createColorPressDrawable(this, Color.WHITE, Color.parseColor("#eeeeee"), dip(10))

            val layoutParams = LinearLayout.LayoutParams((allWidth(1f) - dip(30)) / 4, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.bottomMargin = dip(15)
            layout.layoutParams = GridLayout.LayoutParams(layoutParams)
            btnContainer.addView(layout)
            // The index is captured per item, so each icon dispatches its own ChatMenuAction.
            iconView.clickWithTrigger { chatClickListener(index).invoke(it) }
        }

        // One listener tells the buttons apart by identity. The face button calls initFaceData
        // before it toggles, so the adapter exists before the panel is shown.
        val listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                if (view === sendBtn) {
                    addMsg()
                } else if (view === faceImgView) {
                    initFaceData()
                    faceLayoutSelect = !faceLayoutSelect
                } else if (view === moreBtn) {
                    moreLayoutSelect = !moreLayoutSelect
                } else if (view === voiceModeBtn) {
                    voiceLayoutSelect = true
                } else if (view === keyboardModeBtn) {
                    setModeKeyboard(keyboardModeBtn)
                } else if (view === editView) {
                    faceLayoutSelect = false
                    moreLayoutSelect = false
                }
            }
        }

        voiceModeBtn.setOnClickListener(listener)
        keyboardModeBtn.setOnClickListener(listener)
        sendBtn.setOnClickListener(listener)
        moreBtn.setOnClickListener(listener)
        faceImgView.setOnClickListener(listener)

        // Touching the input closes both panels, forces focus and opens the keyboard. Returning
        // false lets the EditText still place the cursor.
        editView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                faceLayoutSelect = false
                moreLayoutSelect = false
                view.setFocusable(true)
                view.setFocusableInTouchMode(true)
                view.requestFocus()
                CommonUtil.showKeyboard(this@ChatActivity, view)
                return false
            }
        })

        // audioManager must be set before openSpeakerOn, because openSpeaker dereferences it with
        // !!. A failure there would only be printed by its catch block.
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        openSpeakerOn()

        val params = faceContainer.layoutParams
        // The face panel takes 30 percent of the display height. For example, a 2000 px screen
        // gives a 600 px panel.
        params.height = (resources.displayMetrics.heightPixels*0.3).toInt()
        speakPressLayout.setOnPressStateListener(pressStateListener())
        // When scrolling stops on the last row, newer messages are appended after the last one.
        // When it stops on the first row, an older page anchored on the first message is
        // prepended. If both rows are visible, the last-row check wins.
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                when (scrollState) {
                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                            loadMoreChatMessage()
                        } else if(listView.firstVisiblePosition == 0){
                            val message = mRecordAdapter.data?.firstOrNull()
                            chatViewModel.getChatMessage(message?.id ?: "", friendInfo?.friendUid, message?.receiveTime ?: queryTime, isGroup, true)
                        }
                    }
                }
            }

            override fun onScroll(view: AbsListView, i: Int, i1: Int, i2: Int) {

            }


        })

        // Assigning this array replaces any filters set earlier on the view. Typing exactly "@"
        // with a setting detail loaded opens the picker with the range dstart to dstart+1, which
        // addAtSpanForReplace later overwrites. The source is returned unchanged, so the "@" is
        // still inserted.
        editView.filters = arrayOf(object : InputFilter {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
                if (source == "@") {
                    chatViewModel.settingDetail.value?.let {
                        Gson().fromJson<GroupInfoDetail>(it.detailJson, GroupInfoDetail::class.java)?.let {
                            atFriendDialog?.setFriendDatas(it.list,dstart,dstart+1)
                            atFriendDialog.show()
                        }
                    }
                }
                JLogI("watcher:$source,$start,$end,$dstart,$dend")
                return source
            }

        })

        editView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A one-character deletion that ends at a mention span, with the text no longer
                // ending in the span's showName, deletes the rest of that span. A mention is
                // therefore erased as a unit. Only the first matching span is removed.
                if (before == 1 && count == 0) {
                    //如果类型是否是直接删除底部文字（如@p）
                    val spans = editView.text.getSpans<AtFriendTextSpan>(0, editView.text.length, AtFriendTextSpan::class.java)
                    for (span in spans) {
                        if ((editView.text.getSpanEnd(span) == start && !editView.text.toString().endsWith(span.showName))) {
                            editView.text.delete(editView.text.getSpanStart(span), editView.text.getSpanEnd(span))
                            break
                        }
                    }
                }

                // The send button appears only while there is text, and the more button takes its
                // place when the input is empty.
                if (!TextUtils.isEmpty(s)) {
                    moreBtn.visibility = View.GONE
                    sendBtn.visibility = View.VISIBLE
                } else {
                    moreBtn.visibility = View.VISIBLE
                    sendBtn.visibility = View.GONE
                }
            }
        })
    }

    /**
     * The result is true while a phone call is off-hook or ringing.
     */
    fun isTelephonyCalling(): Boolean {
        val telephony = this@ChatActivity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (TelephonyManager.CALL_STATE_OFFHOOK == telephony.callState || TelephonyManager.CALL_STATE_RINGING == telephony.callState) {
            return true
        }
        return false
    }

    /**
     * The 10 ms post lets the adapter's new rows be laid out before the selection moves to index
     * size - 1. An empty or null list does nothing.
     */
    internal fun scrollToBottom() {

        listView.postDelayed(Runnable {
            mRecordAdapter.data?.let {
                if(it.size>0) {
                    listView.setSelection(it.size - 1)
                }
            }
        }, 10)
    }

    /**
     * When true, the setter switches to keyboard mode, shows the panel container with the face
     * pager instead of the button grid, and hides the soft keyboard. When false, it hides the
     * whole container.
     */
    var faceLayoutSelect = false
        set(value) {
            field = value
            faceImgView.isSelected = value
            if (faceImgView.isSelected) {
                // This assignment has to come before moreLayout is made visible, because the
                // keyBoardLayoutSelect setter sets moreLayout to GONE.
                keyBoardLayoutSelect = true
                faceImgView.isSelected = true
                moreLayout.visibility = View.VISIBLE
                btnContainer.visibility = View.GONE
                faceContainer.visibility = View.VISIBLE
                CommonUtil.hideKeyboard(this)
            } else {
                faceImgView.isSelected = false
                btnContainer.visibility = View.VISIBLE
                faceContainer.visibility = View.GONE
                moreLayout.visibility = View.GONE
            }
        }

    /**
     * When true, the container opens with the button grid and without faces, and the keyboard
     * closes. When false, all three parts are hidden.
     */
    var moreLayoutSelect = false
        set(value) {
            field = value
            if (value) {
                // As in faceLayoutSelect, the keyboard-mode setter runs first because it hides
                // moreLayout, which is then shown again.
                keyBoardLayoutSelect = true
                CommonUtil.hideKeyboard(this)
                moreLayout.visibility = View.VISIBLE
                btnContainer.visibility = View.VISIBLE
                faceContainer.visibility = View.GONE
            } else {
                moreLayout.visibility = View.GONE
                faceContainer.visibility = View.GONE
                btnContainer.visibility = View.GONE
            }
        }

    /**
     * Only true has an effect: the text row comes back, the voice press area goes away, and the
     * send or more button is picked by whether the text is empty. False only stores the value.
     */
    var keyBoardLayoutSelect = true
        set(value) {
            field = value
            if (field) {
                editTextlayout.visibility = View.VISIBLE
                moreLayout.visibility = View.GONE
                keyboardModeBtn.visibility = View.GONE
                voiceModeBtn.visibility = View.VISIBLE
                editView.requestFocus()
                speakPressLayout.visibility = View.GONE
                if (TextUtils.isEmpty(editView.text)) {
                    moreBtn.visibility = View.VISIBLE
                    sendBtn.visibility = View.GONE
                } else {
                    moreBtn.visibility = View.GONE
                    sendBtn.visibility = View.VISIBLE
                }
            }
        }

    /**
     * Only true has an effect. It hides the keyboard and text row, shows the press-to-talk area
     * and the keyboard button, and resets the face selection. False only stores the value.
     */
    var voiceLayoutSelect = false
        set(value) {
            field = value
            if (field) {
                CommonUtil.hideKeyboard(this)
                editTextlayout.visibility = View.GONE
                moreLayout.visibility = View.GONE
                voiceModeBtn.visibility = View.GONE
                keyboardModeBtn.visibility = View.VISIBLE
                sendBtn.visibility = View.GONE
                moreBtn.visibility = View.VISIBLE
                speakPressLayout.visibility = View.VISIBLE
                faceImgView.isSelected = false
                btnContainer.visibility = View.VISIBLE
                faceContainer.visibility = View.GONE
            }
        }

    /**
     * The faces are built only once per activity, guarded by mFaceAdapter. faceCache is shared at
     * top level, so its seven pages are loaded once and reused by later chat screens. Seven
     * indicator dots are added, and the first starts out highlighted.
     */
    private fun initFaceData() {
        if (mFaceAdapter == null) {
            if (faceCache == null) {
                faceCache = mutableListOf()
                for (i in 1..7) {
                    faceCache?.add(getFaceList(i))
                }
            }

            for (i in 1..7) {
                val imgv = ImageView(this)
                if (i == 1) {
                    imgv.setImageResource(R.mipmap.type_change1)
                } else {
                    imgv.setImageResource(R.mipmap.type_change2)
                }
                val parames = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                parames.rightMargin = (10 * resources.displayMetrics.density).toInt()
                imgv.layoutParams = parames
                indicatorLayout.addView(imgv)
            }

            // A face tap either deletes the last character or appends an <img> whose src is the
            // drawable id. Html.fromHtml renders that image as a single replacement character
            // carrying an ImageSpan, so one delete removes a whole face.
            mFaceAdapter = ChatMoreAdapter(this@ChatActivity,faceCache,7,
                AdapterView.OnItemClickListener { parent, view, position, tag ->
                    val chatToolDto = parent.adapter.getItem(position) as ChatToolDto
                    if ("delete" == chatToolDto.tranferStr) {
                        val text = editView.text.toString()
                        if (text.length > 0) {
                            editView.editableText.delete(text.length - 1, text.length)
                        }
                    } else {
                        editView.append(Html.fromHtml("<img src='" + chatToolDto.drawableId + "'/>", imageGetter, null))
                    }
                })
            viewPager.adapter = mFaceAdapter
            // Page changes move the highlighted indicator dot to the selected page.
            viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(arg0: Int) {

                }

                override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

                }

                override fun onPageSelected(arg0: Int) {
                    indicatorSelect(arg0)

                }
            })


        }
    }

    /**
     * The field is null until the face panel is first opened, and initFaceData checks it for that
     * reason.
     */
    internal var mFaceAdapter: ChatMoreAdapter? = null

    /**
     * The "face" raw properties are reloaded on every call, and a load failure leaves them empty.
     * Page p covers indices (p-1)*20 to p*20-1, capped at 136. Page 1 holds 0 to 19, while page 7
     * holds 120 to 136, which is 17 faces. Ids are padded to three digits: 5 gives f005, 42 gives
     * f042 and 136 gives f136. Every page ends with a delete item.
     */
    internal fun getFaceList(page: Int): List<ChatToolDto> {
        val faceDataParas = Properties()
        try {
            val id = resources.getIdentifier("face", "raw", packageName)
            resources.openRawResource(id).use { faceDataParas.load(it) }
        } catch (ex: Exception) {
        }//加载属性中
        val result = mutableListOf<ChatToolDto>()
        var start = (page - 1) * 20
        var end = (page * 20) - 1
        if (end > 136)
            end = 136
        for (i in start..end) {
            var id = ""
            if (i < 10)
                id = "f00" + i
            else if (i >= 10 && i < 100)
                id = "f0" + i
            else
                id = "f" + i
            result.add(ChatToolDto(id, ChatToolDto.getDrawableIdByReflect("mipmap", id), faceDataParas))
        }

        result.add(ChatToolDto("faceDelete", R.mipmap.icon_delface, faceDataParas))
        return result
    }

    /**
     * Only the dot at the given index gets the selected image, and every other dot is reset.
     */
    internal fun indicatorSelect(index: Int) {
        val count = indicatorLayout.childCount
        for (i in 0..count - 1) {
            val imgv = indicatorLayout.getChildAt(i) as ImageView
            if (index == i) {
                imgv.setImageResource(R.mipmap.type_change1)
            } else {
                imgv.setImageResource(R.mipmap.type_change2)
            }
        }
    }

    /**
     * Entering check mode shows the multi-select panel. Leaving it hides the panel and clears the
     * checked messages, so no selection carries over.
     */
    fun multiCheckMode(isMutil:Boolean) {
        mRecordAdapter.checkMode = isMutil
        if(isMutil){
            findViewById<MutilMsgControlPannel>(R.id.ac_mutilPanel).visibility = View.VISIBLE
        }else{
            mRecordAdapter.checkedMessages.clear()
            findViewById<MutilMsgControlPannel>(R.id.ac_mutilPanel).visibility = View.GONE
        }
        mRecordAdapter.notifyDataSetChanged()
    }

    /**
     * Back first leaves multi-select mode, and only a second press closes the screen.
     */
    override fun onBackPressed() {
        if (mRecordAdapter.checkMode) {
            multiCheckMode(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * This repeats the true branch of voiceLayoutSelect, except that it hides the passed view
     * instead of voiceModeBtn and does not change any select field.
     */
    fun setModeVoice(view: View) {
        CommonUtil.hideKeyboard(this)
        editTextlayout.visibility = View.GONE
        moreLayout.visibility = View.GONE
        view.visibility = View.GONE
        keyboardModeBtn.visibility = View.VISIBLE
        sendBtn.visibility = View.GONE
        moreBtn.visibility = View.VISIBLE
        speakPressLayout.visibility = View.VISIBLE
        faceImgView.isSelected = false
        btnContainer.visibility = View.VISIBLE
        faceContainer.visibility = View.GONE
    }

    /**
     * This repeats the true branch of keyBoardLayoutSelect but hides the passed view. The keyboard
     * button calls it without resetting voiceLayoutSelect.
     */
    fun setModeKeyboard(view: View) {
        editTextlayout.visibility = View.VISIBLE
        moreLayout.visibility = View.GONE
        view.visibility = View.GONE
        voiceModeBtn.visibility = View.VISIBLE
        editView.requestFocus()
        speakPressLayout.visibility = View.GONE
        if (TextUtils.isEmpty(editView.text)) {
            moreBtn.visibility = View.VISIBLE
            sendBtn.visibility = View.GONE
        } else {
            moreBtn.visibility = View.GONE
            sendBtn.visibility = View.VISIBLE
        }
    }

    protected fun openSpeakerOn() {
        openSpeaker()
    }

    private fun closeSpeakerOn() {
        closeSpeaker()
    }

    private fun closeSpeaker() {
        try {
            // Undoes openSpeaker: the normal mode again, the speaker off and the voice-call
            // volume back at currVolume.
            audioManager!!.setMode(AudioManager.MODE_NORMAL)
            if (audioManager!!.isSpeakerphoneOn) {
                audioManager!!.isSpeakerphoneOn = false
                audioManager!!.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The audio is switched to in-call mode and the voice-call volume is saved. Only if the
     * speaker was off does it turn the speaker on and raise that stream to its maximum. Exceptions
     * are printed and swallowed.
     */
    private fun openSpeaker() {
        try {
            audioManager!!.setMode(AudioManager.MODE_IN_CALL)
            currVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            if (!audioManager!!.isSpeakerphoneOn) {
                audioManager!!.isSpeakerphoneOn = true
                audioManager!!.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager!!.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The draft is stored as a SpannableString copy, so mention spans and face images survive
     * until onCreate restores them. A disabled input is skipped.
     */
    override fun onPause() {
        super.onPause()
        if (editView.isEnabled) {
            friendInfo?.friendUid?.let {
                MyApp.chatTempTextMap[it] = SpannableString(editView.text)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseAudioPlayer()
        // The call mode, speaker and volume that onCreate set are undone.
        closeSpeakerOn()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The text goes from the editable to HTML, through filterHtml and replaceHtmlToSpec with
     * MyApp.allChatTools, and back from HTML to a plain string. Mention user ids are joined by
     * commas, for example "u1,u2", or left as "" when there is no mention. Any quote is attached,
     * then the message is sent and shown.
     */
    fun addMsg() {
        if (editView.text.toString().length > 0) {
            var message = Html.fromHtml(
                ChatToolDto.replaceHtmlToSpec(this,RegexUtil.filterHtml(Html.toHtml(editView.text)), MyApp.allChatTools)
                    .toString()
            ).toString()

            val spans = editView.text.getSpans<AtFriendTextSpan>(0, editView.text.length, AtFriendTextSpan::class.java)
            var keyBuilder = StringBuilder()
            spans.forEach {
                if(keyBuilder.isNotEmpty()) keyBuilder.append(",")
                keyBuilder.append(it.userId)
            }

            val chatMsg = CoreChatManager.getInstance().createChatBody(friendInfo!!, isGroup) {
                this.message = message
                this.messageType = MessageType.MESSAGE_TYPE_TEXT
                this.atguid = "$keyBuilder"
                this@ChatActivity.quoteMsg?.let{
                    this.setQuoteByChatMsg(it)
                }
            }
            // The quote is cleared, which also hides the quote bar, so the next message does not
            // carry it.
            quoteMsg = null
            CoreChatManager.getInstance().sendMsg(chatMsg)
            // The starting unread count is the number of other members in nameList. In a single
            // chat that count is 1.
            mRecordAdapter.addData(chatMsg.convertMessagePojoByUnReadCnt(mRecordAdapter.nameList.size))
            editView.setText("")
            scrollToBottom()
        }
    }

    /**
     * The body comes from SendMediaChatMsgInit. Images, audio and video get a fixed preview text,
     * while a file gets its name and its size in bytes. The message is saved and shown first, and
     * then the file is uploaded under the message id. uploadSuccess later records the returned
     * ftpName.
     */
    fun sendMedia(file: File, msgType: Int, thumUrl: String?=null, imageScale: String?=null) {
        val chatMsg = CoreChatManager.getInstance().createChatBody(friendInfo!!, isGroup,
            mediaChatBody(imageScale, thumUrl, file))
        when (msgType) {
            MessageType.MESSAGE_TYPE_IMAGE -> {
                chatMsg.message = "[图片]"
                chatMsg.messageType = MessageType.MESSAGE_TYPE_IMAGE
            }
            MessageType.MESSAGE_TYPE_AUDIO -> {
                chatMsg.message = "[语音]"
                chatMsg.messageType = MessageType.MESSAGE_TYPE_AUDIO
            }
            MessageType.MESSAGE_TYPE_VIDEO -> {
                chatMsg.message = "[视频]"
                chatMsg.messageType = MessageType.MESSAGE_TYPE_VIDEO
            }

            MessageType.MESSAGE_TYPE_FILE -> {
                // The file name is what follows the last "/". For example,
                // "/sdcard/docs/report.pdf" gives "report.pdf".
                chatMsg.message = file.path.substringAfterLast("/")
                chatMsg.fileSize = file.length()
                chatMsg.messageType = MessageType.MESSAGE_TYPE_FILE
            }
        }
        chatViewModel.sendTextMsg(chatMsg, isGroup)
        mRecordAdapter.addData(chatMsg.convertMessagePojoByUnReadCnt(mRecordAdapter.nameList.size))
        scrollToBottom()

        CoreChatManager.getInstance().uploadMedia(chatMsg.id, file)
    }

    fun sendAudio(){
        CommonUtil.subFileName(path)
        // The recording at path is measured after CommonUtil.subFileName runs on it.
        val length = MyAudioRecorder.getAudioLength(path)
        // Length is in milliseconds and fileSize stores whole seconds with a floor of one. For
        // example, 3500 ms gives 3.5 and stores 3, while anything under 1000 ms stores 1.
        var toFloat = length/1000.0
        if(toFloat<1){
            toFloat = 1.0
        }
        val chatMsg = CoreChatManager.getInstance().createChatBody(friendInfo!!, isGroup) {
            this.messageType = MessageType.MESSAGE_TYPE_AUDIO
            this.message = MessageType.getTypeDesc(this.messageType)
            this.fileSize = toFloat.toLong()
            this.realName = path
            this.audioLength = length
        }
        // The message is stored through addChatMessage and shown, and then the recording is
        // uploaded by message id.
        chatViewModel.addChatMessage(chatMsg, isGroup)
        mRecordAdapter.addData(chatMsg.convertMessagePojoByUnReadCnt(mRecordAdapter.nameList.size))
        scrollToBottom()
        CoreChatManager.getInstance().uploadMedia(chatMsg.id, File(path!!))
    }

    override fun getLoadingViewModel(): BaseViewModel = fileNetViewModel

    fun sendVideoMsg(videoFilePath: String, thumPath: String?, thumScale: String?) {
        // A GlobalScope coroutine on the IO dispatcher is not tied to this activity, so the send
        // goes on after the screen closes.
        GlobalScope.launch(Dispatchers.IO) {
            sendVideoMsgBody(this@ChatActivity, thumPath, videoFilePath, thumScale)
        }
    }

    fun sendLocationMsg(jwd: String, locDesc: String, thumPath: String?, thumScale: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            sendLocationMsgBody(this@ChatActivity, thumPath, jwd, locDesc)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with data is handled. The video and location scales are height
        // over width as a string. For example, 1920 / 1080 gives "1.7777778".
        if (resultCode == Activity.RESULT_OK && data!=null) {
            if (requestCode == REQUEST_CHOOSE_VIDEO) {
                var videoPath = data.getStringExtra("uri")!!
                var thumPath = data.getStringExtra("thumUri")
                var width = data.getIntExtra("width", 0)
                var height = data.getIntExtra("height", 0)
                sendVideoMsg(videoPath, thumPath, "${height.toFloat() / width}")
            }
            else if (requestCode == REQUEST_CHOOSE_IMAGE) {
                var uri = data.getStringExtra("uri")
                if(!TextUtils.isEmpty(uri)){
                    takePicFile = File(uri)
                    takePicFile?.let {
                        if(it.exists()&&it.length()>0) {
                            GlobalScope.launch(Dispatchers.IO) {
                                chooseImageResult(null, this@ChatActivity, requestCode, data)
                            }
                        }
                    }
                }
            }else if(requestCode == REQUEST_CHOOSE_FILE){
                // Each chosen document is resolved to a path and sent on its own. A failure is
                // caught per item, so one bad Uri does not stop the others.
                var resultList = mutableListOf<Uri>()
                data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")?.let { resultList.addAll(it) }
                var size = resultList.size
                println(size)
                resultList.forEach {item->
                    try{
                        var filePath = CommonUtil.getRealPathFromUri(this@ChatActivity, item)
                        sendMedia(File(filePath!!), 5)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }else if(requestCode == REQUEST_LOCATION){
                var locDesc = data.getStringExtra("desc")!!
                var jwd = data.getStringExtra("jwd")!!
                var filePath = data.getStringExtra("path")
                var width = data.getIntExtra("width", 0)
                var height = data.getIntExtra("height", 0)

                sendLocationMsg(jwd, locDesc, filePath, "${height.toFloat() / width}")
            }else if(requestCode == REQUEST_SEND_COLLECT){
                // The chosen favorite becomes the message body through SendCollectChatMsgInit, and
                // is then sent and shown like a text message.
                var collectItemData = data.getSerializableExtra("collect") as CollectItemData

                val chatMsg = CoreChatManager.getInstance().createChatBody(friendInfo!!, isGroup, collectChatMsgBody(collectItemData))
                CoreChatManager.getInstance().sendMsg(chatMsg)
                mRecordAdapter.addData(chatMsg.convertMessagePojoByUnReadCnt(mRecordAdapter.nameList.size))
                scrollToBottom()
            }else if(requestCode == REQUEST_TRANSFER_CHOOSE_FRIEND){
                // These safe casts give null when an extra is missing. With no single message
                // attached, a dialog offers the two forwarding modes. Otherwise that message is
                // sent to each chosen user or group, and the list reloads.
                var friendInfos = data.getSerializableExtra("users") as? ArrayList<FriendInfo>
                val transferMsg = data.getSerializableExtra("info") as? ChatMessage
                if(transferMsg==null){
                    CommonItemListDialog(this,
                        "转发",
                        mutableListOf<DialogStringItem>(
                            DialogStringItem("逐条转发"),
                            DialogStringItem("合并转发")
                        ),
                        transferCallback(friendInfos)
                    ).show()
                }else{
                    friendInfos?.forEach {
                        val chatMsg= CoreChatManager.getInstance().createChatBody(it, it.isGroup ?: false, sendBodyBuilder(transferMsg))
                        CoreChatManager.getInstance().sendMsg(chatMsg)
                    }
                    loadAndScrollBottom()
                }
            }
        }
    }

    /**
     * After 500 ms, any newer messages are loaded and the list scrolls to the bottom.
     */
    fun loadAndScrollBottom() {
        listView.postDelayed({
            loadMoreChatMessage()
            scrollToBottom()
        }, 500)
    }

    /**
     * The page is anchored on the last shown message's id and receiveTime. With no message shown,
     * the anchor is "" and queryTime. The page is appended because isTop is false.
     */
    fun loadMoreChatMessage() {
        val message = mRecordAdapter.data?.lastOrNull()
        chatViewModel.getChatMessage(message?.id ?: "", friendInfo?.friendUid, message?.receiveTime ?: queryTime, isGroup, false)
    }

    /**
     * The picker allows up to nine JPEG or MP4 items, leaves out GIF, and accepts videos from 2000
     * to 15000 ms. The picks go to ChatImagePickListener.
     */
    fun chooseImage() {
        ImagePicker
            .withMulti(WeChatPresenter()) // 指定presenter
            .setMaxCount(9) // 设置选择的最大数
            .setColumnCount(4) // 设置列数
            .mimeTypes(
                MimeType.JPEG,
                MimeType.MP4
            ) // 设置要加载的文件类型，可指定单一类型
            .filterMimeTypes(MimeType.GIF) //设置需要过滤掉的文件类型
            .showCamera(false) // 显示拍照
            .setPreview(true) // 开启预览
            .setPreviewVideo(true) //是否启用视频预览
            .setVideoSinglePick(false) //设置视频是否单选
            .setSinglePickImageOrVideoType(true) //设置图片和视频单选时，是否自动关联另一种类型
            .setSinglePickWithAutoComplete(false) //开启单选时的自动完成功能
            .setOriginal(true) // 设置原图
            .setDefaultOriginal(false) // 设置默认原图显示
            .setSelectMode(0)
            .setMaxVideoDuration(1000 * 15) // 设置视频最大时长
            .setMinVideoDuration(1000 * 2) // 设置视频最小时长
            .pick(this,imagePickCompleteListener())
    }

    /**
     * The src must be a drawable resource id written as a decimal number, as the face picker
     * writes it. Any other text makes parseInt throw. The image is a square 1.3 line heights wide,
     * so a line height of 40 gives 52 px.
     */
    internal var imageGetter: Html.ImageGetter = object : Html.ImageGetter{
        override fun getDrawable(s: String): Drawable {
            var parseInt = Integer.parseInt(s)
            var drawable = this@ChatActivity.resources.getDrawable(parseInt)
            drawable.setBounds(0, 0, (1.3*editView.lineHeight).toInt(), (1.3*editView.lineHeight).toInt())
            return drawable
        }
    }

    fun addAtSpan(name: String, userId: String) {
        val text = "@" + name + " "
        editView.text.append(text)
        val sps = SpannableString(editView.text)
        makeSpan(sps, AtFriendTextSpan.UnSpan(sps.length - text.length, sps.length, text), userId)
        editView.setText(sps)

        editView.setSelection(sps.length)
        editView.setFocusable(true)
        editView.setFocusableInTouchMode(true)
        editView.requestFocus()
        editView.postDelayed(Runnable { CommonUtil.showKeyboard(this@ChatActivity,editView) },200)
    }

    fun addAtSpanForReplace(name: String, userId: String,start:Int,end:Int) {
        val text = "@" + name + " "
        editView.text.replace(start,end,text)
        val sps = SpannableString(editView.text)
        makeSpan(sps, AtFriendTextSpan.UnSpan(start, start + text.length, text), userId)
        editView.setText(sps)

        editView.setSelection(start+text.length)
        editView.setFocusable(true)
        editView.setFocusableInTouchMode(true)
        editView.requestFocus()
        editView.postDelayed(Runnable { CommonUtil.showKeyboard(this@ChatActivity,editView) },200)
    }

    /**
     * EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the mention. The span carries the
     * userId that addMsg collects into atguid.
     */
    private fun makeSpan(sps: Spannable, unSpanText: AtFriendTextSpan.UnSpan, userId: String) {
        sps.setSpan(AtFriendTextSpan(unSpanText.resultText, userId), unSpanText.start, unSpanText.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun addMsgReques(type: String, content: String, url: String, time: String, cropUrl: String, cropScale: Double){

    }

    fun addPicOrVideo(type: String, path: String, content: String, cropUrl: String, cropScale: Double){

    }
}
