/*
 * Hosts the four-tab main screen of the chat client and links network, socket and push events to
 * the view models. onCreate registers a connectivity receiver and EventBus, builds the bottom tab
 * bar and fragments through addTab, starts the heartbeat service and push registration, then
 * observes LiveData from three view models that update tab badges, cached JSON preferences and
 * navigation. EventBus subscribers drive the socket lifecycle: a connection event triggers login
 * with the cached credentials, and login success pulls offline messages and resends failed ones.
 * Results from scanning, group creation and choosing friends for a shared file are dispatched in
 * onActivityResult, and onDestroy releases the receiver, handler messages and EventBus
 * registration.
 */
package com.zenvatro.kschat.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zenvatro.kschat.AddFriendData
import com.zenvatro.kschat.EventMessage
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.HttpLoginResult
import com.zenvatro.kschat.LoginReqInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.NetworkEvent
import com.zenvatro.kschat.R
import com.zenvatro.kschat.ReceiveAddFriendResult
import com.zenvatro.kschat.RegistPushTokenInfo
import com.zenvatro.kschat.JLogI
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.requestCommonService
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.entity.MainTab
import com.zenvatro.kschat.google.zxing.CaptureActivity
import com.zenvatro.kschat.hw.agent.HMSAgent
import com.zenvatro.kschat.hw.agent.push.handler.GetTokenHandler
import com.zenvatro.kschat.receiver.NetBroadcastReceiver
import com.zenvatro.kschat.request.CoreChatManager
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.service.HeartService
import com.zenvatro.kschat.socket.ChatLoginSuccessEvent
import com.zenvatro.kschat.socket.SocketConnectionEvent
import com.zenvatro.kschat.socket.dto.MessageDto
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.ui.custom.ConfirmDialog
import com.zenvatro.kschat.ui.custom.FriendMorePop
import com.zenvatro.kschat.ui.custom.SearchFriendDialog
import com.zenvatro.kschat.ui.custom.UpdateDialog
import com.zenvatro.kschat.ui.fragment.AppCenterFragment
import com.zenvatro.kschat.ui.fragment.BaseTabFragment
import com.zenvatro.kschat.ui.fragment.ContactFragment
import com.zenvatro.kschat.ui.fragment.IndexFragment
import com.zenvatro.kschat.ui.fragment.PersonalFragment
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.NetUtil
import com.zenvatro.kschat.util.Rom
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.vm.ChatViewModel
import com.zenvatro.kschat.vm.FriendsViewModel
import com.zenvatro.kschat.vm.UserOperateViewModel
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.FileAsyncHttpResponseHandler
import com.xiaomi.mipush.sdk.MiPushClient

import java.io.File
import java.lang.ref.WeakReference

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Besides being the main screen, it implements RestHelper, which supplies the requestCommonService
 * and requestMain used for the shared-file upload.
 */
class MainActivity : BaseActivity(), RestHelper {

  companion object {
    /**
     * Intent extra read lazily into needRefreshToken; when true, onCreate refreshes the login
     * token and rewrites the cached login JSON.
     */
    const val PARAMS_REFRESH_TOKEN = "refreshToken"
    /**
     * Intent extra holding a file path, read in both onCreate and onNewIntent and handed to
     * shareFile.
     */
    const val PARAMS_SHARE_FILE = "shareFile"
  }

  lateinit var bottomLayout: LinearLayout
  lateinit var contentLayout: LinearLayout

  /**
   * 外部文件名称
   */
  var shareFileName: String? = null
  /**
   * Request codes separate the branches in onActivityResult, so each value must stay distinct.
   */
  val REQUEST_SCAN = 1   //扫描二维码
  val REQUEST_CREATE_GROUP = 2 //创建群组
  internal val REQUEST_TRANSFER_CHOOSE_FRIEND = 3  //转发文件

  /**
   * Each fragment is created once, added to the content area in addTab and then only shown or
   * hidden by initFragment, so it keeps its state across tab switches.
   */
  val indexFragment: BaseTabFragment by lazy { IndexFragment() }
  val contactFragment: BaseTabFragment by lazy { ContactFragment() }
  val personalFragment: BaseTabFragment by lazy { PersonalFragment() }
  val appCenterFragment: BaseTabFragment by lazy { AppCenterFragment() }
  val unSelectColor = Color.parseColor("#868686")
  /**
   * Tint applied to the selected tab's icon and title in initFragment.
   */
  val selectColor = Color.parseColor("#1fa9f0")

  /**
   * Lazily built handler; onCreate posts a delayed message to it, and pending messages are removed
   * in onDestroy and on the TCP disconnect event.
   */
  val handler: MyHandler by lazy { MyHandler(this) }

  /**
   * Lazy so the intent is read only after the activity exists and only on first use.
   */
  private val needRefreshToken: Boolean by lazy { intent.getBooleanExtra(PARAMS_REFRESH_TOKEN, false) }

  /**
   * ViewModelProvider(this) scopes each view model to this activity, so every access returns the
   * same instance.
   */
  val friendsViewModel: FriendsViewModel by lazy { ViewModelProvider(this).get(FriendsViewModel::class.java) }
  val userOperateViewModel: UserOperateViewModel by lazy { ViewModelProvider(this).get(UserOperateViewModel::class.java) }
  val chatViewModel: ChatViewModel by lazy { ViewModelProvider(this).get(ChatViewModel::class.java) }


  /**
   * The dialog forwards the chosen search type to queryFriend; the answer comes back through the
   * searchUserInfos observer in onCreate.
   */
  val searchFriendDialog by lazy {
    SearchFriendDialog(this) { searchType -> friendsViewModel.queryFriend(searchType) }
  }

  val friendMorePop by lazy {
    // Menu index 0 opens the QR scanner, 1 picks members for a new group, and 2 posts
    // SEARCH_ADD_FRIEND, which onEventMessage turns into onAddFriendCall.
    FriendMorePop(this) { menuIndex ->
      when (menuIndex) {
        0 -> {
          XXPermissions.with(this)
              .permission(Manifest.permission.CAMERA)
              .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                  // The scanner starts only when every requested permission was granted; its
                  // result arrives under REQUEST_SCAN.
                  if (all)
                    startActivityForResult(Intent(this@MainActivity, CaptureActivity::class.java), REQUEST_SCAN)
                }
              })
        }
        1 -> {
          val intent = Intent(this@MainActivity, ChooseFriendActivity::class.java)
          fillIntentArguments(intent, arrayOf<Pair<String, Any?>>(
              "showGroup" to false,
              "directBack" to false,
              "selectedUsers" to arrayListOf(MyApp.userInfo?.uid ?: "")
          ))
          this@MainActivity.startActivityForResult(intent, REQUEST_CREATE_GROUP)
        }
        2 -> {
          EventBus.getDefault().post(EventMessage("SEARCH_ADD_FRIEND"))
        }
      }
    }
  }

  /**
   * Order matters: addTab assigns icons and fragments by index, tabs[0] carries the message badge
   * and tabs[1] the contact badge.
   */
  val tabs = arrayOf(MainTab.MESSAGE, MainTab.CONTACT, MainTab.WORKER, MainTab.PERSONAL)

  val netBroadcastReceiver by lazy { NetBroadcastReceiver() }

  /**
   * Default notification sound, replayed for every incoming ChatMessage.
   */
  val ringtone: Ringtone by lazy { RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION)) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    setStatus(Color.WHITE, true)
    NetUtil.init(this)

    val filter = IntentFilter()
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
    // Dynamically registered for connectivity broadcasts; it is paired with unregisterReceiver in
    // onDestroy.
    registerReceiver(netBroadcastReceiver, filter)

    // Registration comes before the socket and network events can arrive, and it is undone in
    // onDestroy.
    EventBus.getDefault().register(this)

    // initViews must run before addTab, which uses the lateinit bottomLayout and contentLayout;
    // reversing them throws UninitializedPropertyAccessException.
    initViews()
    addTab()

    // Message with what = 1 reaches MyHandler.handleMessage after 500 ms.
    handler.sendEmptyMessageDelayed(1, 500)

    startService(Intent(this, HeartService::class.java))
    startRegistPush()

    // Each new version URL asks for storage permissions and, when all are granted, shows the
    // update dialog that downloads and installs the APK.
    userOperateViewModel.newAppVersion.observe(this, Observer { url ->
      XXPermissions.with(this@MainActivity)
          .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
          .request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
              if (all) {
                UpdateDialog(this@MainActivity) {
                  okBtn.clickWithTrigger { okBtn ->
                    okBtn.isEnabled = false
                    val file = CommonUtil.getUpdateApkFile()
                    AsyncHttpClient().get(url ?: "", object : FileAsyncHttpResponseHandler(file) {
                      override fun onSuccess(statusCode: Int, headers: Array<out Header>?, file: File?) {
                        // The downloaded file path is passed to the installer.
                        file?.let { CommonUtil.installNormal(this@MainActivity, it.path) }
                      }
                      override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, file: File?) {
                        okBtn.isEnabled = true
                      }

                      override fun onProgress(bytesWritten: Int, totalSize: Int) {
                        super.onProgress(bytesWritten, totalSize)
                        // Percentage is computed in float so integer division does not truncate;
                        // 512 of 2048 bytes gives 1.0f*512/2048*100 = 25, shown as 25%.
                        val value = (1.0f * bytesWritten / totalSize * 100).toInt()
                        // At 100 the button shows the finished label and stays disabled.
                        if (value == 100) {
                          okBtn.text = "下载完成"
                          okBtn.isEnabled = false
                        } else {
                          okBtn.text = "正在下载 $value%"
                        }
                      }
                    })
                  }
                }.show()
              }
            }
          })

    })
    /**
     * 好友搜索
     */
    friendsViewModel.searchUserInfos.observe(this, Observer {
      // Null means no user matched, so the dialog shows its empty state.
      if (it == null) searchFriendDialog.setEmptyUser()
      else {
        // Searching for your own account shows a toast instead of opening a profile.
        if (!it.self) {
          val intent = Intent(this, FriendInfoActivity::class.java)
          fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("info" to it))
          startActivity(intent)
        } else {
          toast("您搜索的用户是您自己")
        }
      }
    })
    /**
     * 群组搜索
     */
    friendsViewModel.groupDetailUser.observe(this, Observer {
      val intent = Intent(this, ReadyAddGroupActivity::class.java)
      fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("info" to it))
      startActivity(intent)
    })

    chatViewModel.chatSessions.observe(this, Observer {
      // The badge takes the cnt of the first session with a positive count, not the sum: counts 0,
      // 3, 5 give 3, and no unread sessions give 0.
      tabs[0].setUnReadSize(it.firstOrNull { session -> session.cnt > 0 }?.cnt ?: 0)
    })

    /**
     * 第一次登录token刷新 缓存 token
     */
    if (needRefreshToken) {
      // The observer is attached before refreshToken runs, so the new token is caught.
      userOperateViewModel.loginToken.observe(this, Observer {
        // Only the token field of the cached login JSON is replaced and written back; MyApp.token
        // is updated for later requests.
        val bean = Gson().fromJson(loginInfoShareRef, HttpLoginResult::class.java)
        bean.token = it
        MyApp.token = it
        loginInfoShareRef = Gson().toJson(bean)
      })
      userOperateViewModel.refreshToken()
    }
    /**
     * 获取我好友的缓存
     */
    friendsViewModel.friendsList.observe(this, Observer {
      // Every new friends list is serialised into the friendsShareRef cache.
      friendsShareRef = Gson().toJson(it)
    })
    /**
     * 请求未读新朋友请求
     */
    friendsViewModel.unReadFriendRegist.observe(this, Observer {
      // The contact tab badge equals the number of unread friend requests.
      tabs[1].setUnReadSize(it.size)
    })

    userOperateViewModel.bannerInfo.observe(this, Observer { data ->
      bannerShareRef = Gson().toJson(data)
    })
    // Initial loads; their results arrive through the observers registered above.
    friendsViewModel.firstPageFriendRequest()
    userOperateViewModel.checkVersion()
    userOperateViewModel.getBanner()

    shareFileName = intent?.getStringExtra(PARAMS_SHARE_FILE)
    // Handles a file passed in when the activity is first launched.
    shareFile(shareFileName)
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // setIntent makes later reads of intent see the new one, and shareFileName is overwritten so
    // onActivityResult uploads the latest file.
    setIntent(intent)
    shareFileName = intent?.getStringExtra(PARAMS_SHARE_FILE)
    shareFile(shareFileName)
  }

  fun shareFile(fileName: String?) {
    JLogI("shareFile:$fileName")
    // Null or empty names return without asking for permission.
    if (fileName == null || fileName.isNullOrEmpty()) {
      return
    }
    XXPermissions.with(this)
        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
        .request(object : OnPermissionCallback {
          override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
            if (all) {
              //判断是否符合文件
              if (fileName.contains(".")) {
                val index = fileName.lastIndexOf(".")
                // The suffix keeps its dot and the match is case-sensitive, so report.final.pdf
                // gives .pdf and is accepted, while report.PDF gives .PDF and is rejected.
                val type = fileName.substring(index, fileName.length)
                val suffixs = arrayOf(".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".zip", ".rar")
                if (suffixs.contains(type)) {
                  // Existence is checked here; the upload later reopens the path from
                  // shareFileName.
                  if (File(fileName).exists()) {
                    // The chosen friends come back under REQUEST_TRANSFER_CHOOSE_FRIEND, where the
                    // file is uploaded and sent.
                    this@MainActivity.startActivityForResult(Intent(this@MainActivity, ChooseFriendActivity::class.java), REQUEST_TRANSFER_CHOOSE_FRIEND)
                  } else {
                    toast("文件不存在")
                  }
                } else {
                  toast("不支持的文件类型")
                }
              } else {
                toast("参数不正确")
              }
            }
          }
        })
  }

  /**
   * 初始化一些视图
   */
  private fun initViews() {
    bottomLayout = findViewById(R.id.am_bottomLayout)
    contentLayout = findViewById(R.id.am_contentLayout)
  }

  /**
   * 初始化PageFragment
   */
  fun initFragment(mainTab: MainTab) {
    // 修改UI样式
    val size = bottomLayout.childCount
    // Every bottom item is reset to grey and untinted before the selected one is highlighted.
    for (i in 0 until size) {
      val selectChild = bottomLayout.getChildAt(i)
      selectChild.isSelected = false
      selectChild.findViewById<ImageView>(R.id.main_btn_id)
          .drawable.clearColorFilter()
      selectChild.findViewById<TextView>(R.id.main_btn_text_id).setTextColor(Color.parseColor("#B0B5C0"))
    }
    // mainTab.view is the icon ImageView stored in addTab; the colour filter tints its drawable.
    mainTab.view.isSelected = true
    mainTab.textView.setTextColor(selectColor)
    mainTab.view.drawable.setColorFilter(selectColor, PorterDuff.Mode.SRC_ATOP)

    // 切换fragment
    supportFragmentManager
        .beginTransaction()
        .run {
          // Exactly one fragment is shown; the others are hidden, not removed, so their views
          // survive.
          tabs.forEach {
            if (it == mainTab) {
              show(it.fragment)
            } else {
              hide(it.fragment)
            }
          }
          commit()
        }
    // onViewDisplay tells the fragment it has become visible.
    if (!mainTab.fragment.isDetached) {
      mainTab.fragment.onViewDisplay()
    }
  }

  fun addTab() {
    // Indices follow the order of tabs.
    tabs[0].resId = R.mipmap.icon_tab1
    tabs[1].resId = R.mipmap.icon_tab2
    tabs[2].resId = R.mipmap.icon_tab3
    tabs[3].resId = R.mipmap.icon_tab4

    tabs[0].fragment = indexFragment
    tabs[1].fragment = contactFragment
    tabs[2].fragment = appCenterFragment
    tabs[3].fragment = personalFragment

    tabs.forEach {
      // Each item is a RelativeLayout with the icon centred, the title below it and a red dot
      // after it; width 0 with weight 1 splits the bar evenly between the four.
      val itemLayout = RelativeLayout(this)
      val iconImg = ImageView(this).run {
        id = R.id.main_btn_id
        setPadding(0, 0, 0, dip(10))
        setImageResource(it.resId)
        // LinearLayout params because the item's parent is bottomLayout.
        itemLayout.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
          weight = 1f
          gravity = Gravity.CENTER
        }
        this
      }
      val itemTitle = TextView(this).run {
        textSize = 11f
        id = R.id.main_btn_text_id
        text = it.title
        setTextColor(Color.parseColor("#B0B5C0"))
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
          //设置居中
          addRule(RelativeLayout.BELOW,iconImg.id)
          addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        this
      }
      /**
       * tab未读角标
       */
      val itemUnReadTag = View(this).apply {
        // An 8dp red oval dot, hidden at first and stored as the tab's unReadView.
        layoutParams = RelativeLayout.LayoutParams(dip(8), dip(8)).apply {
          background = CommonUtil.createOvalDrawable(Color.RED)
          addRule(RelativeLayout.END_OF,iconImg.id)
        }
        visibility = View.GONE
      }

      // Replaces the icon's params so it is centred inside its item.
      iconImg.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
        addRule(RelativeLayout.CENTER_IN_PARENT)
      }
      itemLayout.addView(iconImg)
      itemLayout.addView(itemTitle)
      itemLayout.addView(itemUnReadTag)
      bottomLayout.addView(itemLayout)

      // Views are kept on the MainTab so initFragment and badge updates can reach them.
      it.view = iconImg
      it.textView = itemTitle
      it.unReadView = itemUnReadTag
      itemLayout.setOnClickListener { _ ->
        initFragment(it)
      }
    }
    // 首次添加fragment
    supportFragmentManager.beginTransaction().run {
      // All four fragments are added once here; visibility is then controlled only by
      // initFragment, so the add order does not matter.
      add(contentLayout.id, indexFragment)
      add(contentLayout.id, contactFragment)
      add(contentLayout.id, personalFragment)
      add(contentLayout.id, appCenterFragment)
      commit()
    }
    // The message tab, tabs[0], is selected first.
    initFragment(MainTab.MESSAGE)
  }



  @Subscribe
  fun socketState(event: SocketConnectionEvent) {
    // State 1 means the socket connected, which triggers login.
    if (event.state == 1) {
      Log.e("connected", "begin login..")
      // Login name and password come from the cached login JSON.
      val bean = Gson().fromJson(loginInfoShareRef, HttpLoginResult::class.java)
      MyApp.chatServer?.login(LoginReqInfo(bean.user?.loginName, bean.user?.password, ""))
    }
  }

  @Subscribe
  fun receiveNetworkChange(networkEvent: NetworkEvent) {
    JLogI("receive network :" + networkEvent.networkState)
    // Losing the network disconnects the socket; any other state reconnects only when the server
    // reports isNeedConnect.
    if (networkEvent.networkState == NetUtil.NETWORK_NONE) {
      MyApp.chatServer?.disConnect()
    } else {
      if (MyApp.chatServer == null || MyApp.chatServer!!.isNeedConnect)
        MyApp.chatServer?.connect()
    }
  }

  /**
   * Delivered on the main thread; a sound still playing is stopped so each message restarts it.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun receiveMessage(msg: ChatMessage) {
    if (ringtone.isPlaying) {
      ringtone.stop()
    }
    ringtone.play()
  }

  @Subscribe
  fun loginState(event: ChatLoginSuccessEvent) {
    // After a successful chat login, offline messages for the current uid are fetched and failed
    // messages are resent.
    if (event.state == 1) {

      MyApp.chatServer?.getUnLineMsg(MyApp.userInfo?.uid)
      //发送未发送出去的消息
      chatViewModel.reSendUnSuccessChatMsg()

    }
  }

  /**
   * 一些事件消息处理
   */
  @Subscribe
  fun onEventMessage(tag: EventMessage) {
    // String tags posted as EventMessage through EventBus.
    when (tag.tag) {
      "TCP_DISSCONNECT_NOT_RECONNECT" -> {
        MyApp.chatServer?.disConnect()
        // Also drops pending handler messages, such as the delayed one from onCreate.
        handler.removeCallbacksAndMessages(null)
      }
      /**
       * 需要重新登录
       */
      "LOGIN_OTHER_NET_NEED_RELOGIN" -> {
        // runOnUiThread because this subscriber runs on the posting thread while the dialog needs
        // the UI thread.
        runOnUiThread {
          MyApp.loginOut()
          // The dialog is shown on the last tracked activity; confirming opens LoginActivity and
          // finishes every tracked activity.
          ConfirmDialog(MyApp.allActivitys.last(), {
            val context = MyApp.allActivitys.last()
            context.startActivity(Intent(context, LoginActivity::class.java))
            MyApp.allActivitys.forEach {
              it.finish()
            }
          }).apply {
            setContent("您的账号已在其他地方登录")
          }.show()
        }
      }
      "SEARCH_ADD_FRIEND" -> {
        onAddFriendCall()
      }
      "INDEX_MENU_EVENT" -> {
        // extendObj is the popup's y offset and is used only when it is an Int.
        if (tag.extendObj is Int) {
          friendMorePop.showAtLocation(findViewById<RelativeLayout>(R.id.am_mainLayout), Gravity.RIGHT or Gravity.TOP, dip(10), tag.extendObj)
        }
      }
    }
  }

  @Subscribe
  fun onReceiveAddFriend(addFriendData: AddFriendData) {
    // A new request refreshes the unread list, which updates the contact badge through
    // unReadFriendRegist.
    friendsViewModel.getUnReadFriendRegist()
  }

  /**
   * 接收回复
   */
  @Subscribe
  fun onReceiveFriendReply(addFriendData: ReceiveAddFriendResult) {
    // A reply to a request refreshes the same unread list and badge.
    friendsViewModel.getUnReadFriendRegist()
  }

  /**
   * 更新pushToken
   */
  @Subscribe
  fun onPushTokenUpdate(pushTokenInfo: RegistPushTokenInfo) {
    JLogI("token updated")
    // Only a non-null token is sent to the server.
    pushTokenInfo.pushToken?.let {
      userOperateViewModel.updatePhoneToken(it)
    }
  }

  fun onAddFriendCall() {
    // Cleared before showing so earlier search text is not reused.
    searchFriendDialog.clearInput()
    searchFriendDialog.show()
  }


  /**
   * The WeakReference keeps pending messages from holding a destroyed activity.
   */
  class MyHandler(activity: MainActivity) : Handler() {
    val activity: WeakReference<MainActivity> = WeakReference(activity)
    override fun handleMessage(msg: Message) {
      activity.get()?.apply {
        when (msg.what) {
        }
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    unregisterReceiver(netBroadcastReceiver)
    handler.removeCallbacksAndMessages(null)
    EventBus.getDefault().unregister(this)
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    //按路由键，退出应用，但不停止Service
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back moves the task to the background instead of finishing, so the activity and
      // HeartService keep running.
      this.moveTaskToBack(true)
      return false
    }
    return super.onKeyDown(keyCode, event)
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Results are ignored unless they are RESULT_OK.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_CREATE_GROUP) {
        // The selected user list is forwarded to CreateGroupInfoActivity.
        val users = data?.getSerializableExtra("users") as ArrayList<*>?
        users?.apply {
          val intent = Intent(this@MainActivity, CreateGroupInfoActivity::class.java)
          fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("users" to this))
          startActivity(intent)
        }
      }else if(requestCode == REQUEST_TRANSFER_CHOOSE_FRIEND) {
        val users = data?.getSerializableExtra("users") as ArrayList<FriendInfo>?

        val file = File(shareFileName)
        // The upload runs on the IO dispatcher in GlobalScope, outside the activity's lifecycle.
        GlobalScope.launch(Dispatchers.IO){
          var builder = MultipartBody.Builder().setType(MultipartBody.FORM)
          val bodyFile = file.asRequestBody("multipart/form-data".toMediaType())
          builder.addFormDataPart("file", file.name, bodyFile)
          val result = requestCommonService {
            requestMain.uploadFile(builder.build())
          }
          if(result.isRequestSuccess()){
            users?.forEach { friend->
              val message = CoreChatManager.getInstance().createChatBody(friend, friend.isGroup == true) {
                realName = file.path
                fileSize = file.length()
                messageType = 5
                ftpName = result.data.toString()
                this.message = file.name
              }
              // The message is stored through the view model, then the DTO is sent over the
              // socket; a non-empty groupId marks a group send.
              chatViewModel.sendTextMsg(message, friend.isGroup == true)
              message?.let {
                MyApp.chatServer?.sendMsg(MessageDto().apply {
                  sendname = MyApp.userInfo?.loginName
                  sendnc = message.sendnc
                  receiveUid = message.receivename
                  guid = message.id
                  ftpname = result.data.toString()
                  filesize = message.fileSize
                  rectime = message.receiveTime
                  this.imageScale = message.imageScale
                  sendPic = MyApp.userInfo?.pic //发送人头像
                  sendUid = MyApp.userInfo?.uid
                  thumName = message.thumName

                  majorDeptName = MyApp.userInfo?.majorDeptName

                  this.msg = message.message
                  receiveName = message.sessionName
                  // Direct chats use the friend's head picture; group chats use the group photo.
                  this.receivePic = if (message.groupId.isNullOrEmpty()) message.headPic else message.groupPhotoUrl
                  msgType = message.messageType
                }, !message.groupId.isNullOrEmpty())
              }
              // Waits 500 ms per recipient before posting the message on EventBus.
              delay(500)
              EventBus.getDefault().post(message)
            }
          }
        }

      } else if (requestCode == REQUEST_SCAN) {
        try {
          // The scan result is Base64 JSON with type and key; any decode or parse failure falls to
          // the invalid-scan toast.
          val decodeStr = Base64.decode(data?.getStringExtra("result"), Base64.NO_WRAP).toString(charset("utf-8"))
          val map: Map<String, String> = Gson().fromJson(decodeStr, object : TypeToken<Map<String?, String?>?>() {}.type)
          // FRIEND looks up a user, answered through searchUserInfos; GROUP loads group details,
          // answered through groupDetailUser, which opens ReadyAddGroupActivity.
          when (map["type"]) {
            "FRIEND" -> map["key"]?.let { friendsViewModel.queryFriendByUid(it) }
            "GROUP" -> map["key"]?.let { friendsViewModel.getGroupInfoDetail(it) }
          }
        } catch (e: Exception) {
          toast("扫码无效")
        }
      }
    }
  }

  fun startRegistPush() {
    // The push service is chosen by ROM: an HMS token on EMUI, MiPush registration on MIUI, and
    // none otherwise.
    if (Rom.isEmui()) {
      HMSAgent.Push.getToken(object : GetTokenHandler {
        override fun onResult(rtnCode: Int) {
        }
      })
    } else if (Rom.isMiui()) {
      MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }


  }

  override fun onResume() {
    super.onResume()
    // Each resume reconnects the socket when the server reports it is needed.
    if (MyApp.chatServer == null || MyApp.chatServer!!.isNeedConnect) MyApp.chatServer?.connect()
  }
}
