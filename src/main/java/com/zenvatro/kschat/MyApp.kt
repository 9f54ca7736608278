package com.zenvatro.kschat

import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.TextUtils
import androidx.multidex.MultiDex
import androidx.room.Room
import com.google.gson.Gson
import com.zenvatro.kschat.entity.ChatToolDto
import com.zenvatro.kschat.hw.agent.HMSAgent
import com.zenvatro.kschat.request.RequestMain
import com.zenvatro.kschat.request.RetrofitFactory
import com.zenvatro.kschat.service.HeartService
import com.zenvatro.kschat.socket.ChatServer
import com.zenvatro.kschat.socket.imp.ChatServerImpl
import com.zenvatro.kschat.socket.orm.ChatDB
import com.zenvatro.kschat.socket.orm.ChatMessagePojo
import com.zenvatro.kschat.socket.orm.Migration10_11
import com.zenvatro.kschat.socket.orm.Migration11_12
import com.zenvatro.kschat.socket.orm.Migration12_13
import com.zenvatro.kschat.socket.orm.Migration13_14
import com.zenvatro.kschat.socket.orm.Migration14_15
import com.zenvatro.kschat.socket.orm.Migration15_16
import com.zenvatro.kschat.socket.orm.Migration1_2
import com.zenvatro.kschat.socket.orm.Migration2_3
import com.zenvatro.kschat.socket.orm.Migration3_4
import com.zenvatro.kschat.socket.orm.Migration4_5
import com.zenvatro.kschat.socket.orm.Migration5_6
import com.zenvatro.kschat.socket.orm.Migration6_7
import com.zenvatro.kschat.socket.orm.Migration7_8
import com.zenvatro.kschat.socket.orm.Migration8_9
import com.zenvatro.kschat.socket.orm.Migration9_10
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.socket.orm.entity.SessionRecord
import com.zenvatro.kschat.socket.orm.entity.SettingDetail
import com.zenvatro.kschat.socket.orm.entity.UnReadMsgUser
import com.zenvatro.kschat.ui.BaseActivity
import com.zenvatro.kschat.util.Rom
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.LinkedList
import org.greenrobot.eventbus.EventBus

class MyApp:Application() {

    companion object {
        var context: Context? = null
        @JvmField var userInfo: UserInfo? = null
        @JvmField var token: AppToken? = null
        @JvmField var chatDB: ChatDB? = null
        var tcpConnected: Boolean = false
        @JvmField var chatServer: ChatServer? = null
        private var chatToolDtos: List<ChatToolDto>? = null

        val chatTempTextMap: HashMap<String, SpannableString> by lazy {
            HashMap<String, SpannableString>()
        }
        val allActivitys: LinkedList<BaseActivity> by lazy {
            LinkedList<BaseActivity>()
        }

        fun loginOut() {
            userInfo = null
            token = null
            chatDB?.close()
            chatDB = null
            context?.stopService(Intent(context, HeartService::class.java))
            var loginInfoShareRef by SharedPref(context!!, "loginInfo", "")
            var lastUsername by SharedPref(context!!, "lastUserName", "")
            var friendInfos by SharedPref(context!!, "friendsInfo", "")
            loginInfoShareRef = ""
            lastUsername = ""
            friendInfos = ""
            EventBus.getDefault().post(EventMessage("TCP_DISSCONNECT_NOT_RECONNECT"))
        }

        fun initChatDB():ChatDB? {
            if (chatDB == null && userInfo?.uid != null) {
                chatDB = Room.databaseBuilder(context ?: throw NullPointerException(),ChatDB::class.java,"chatdb_" + userInfo?.uid)
                    .addMigrations(Migration1_2())
                    .addMigrations(Migration2_3())
                    .addMigrations(Migration3_4())
                    .addMigrations(Migration4_5())
                    .addMigrations(Migration5_6())
                    .addMigrations(Migration6_7())
                    .addMigrations(Migration7_8())
                    .addMigrations(Migration8_9())
                    .addMigrations(Migration9_10())
                    .addMigrations(Migration10_11())
                    .addMigrations(Migration11_12())
                    .addMigrations(Migration12_13())
                    .addMigrations(Migration13_14())
                    .addMigrations(Migration14_15())
                    .addMigrations(Migration15_16())
                    .build()
            }
            return chatDB
        }

        fun getChatServer(ctx: Context): ChatServer? {

            if (chatServer == null)
                chatServer = ChatServerImpl(ctx)
            return chatServer
        }

        val allChatTools: List<ChatToolDto>? get() {
            if (chatToolDtos == null)
                chatToolDtos = ChatToolDto.getAllFace(context)
            return chatToolDtos
        }

        fun addChatMessage(chatMessage: ChatMessage) {
            chatDB?.chatDao()?.insertMessage(chatMessage)
            // 更新会话
            val sessionRecord = SessionRecord()
            val isGroupChater = !TextUtils.isEmpty(chatMessage.groupId)
            val isSelf = chatMessage.sendUserId == userInfo?.uid
            if (isGroupChater)
                sessionRecord.headPic = chatMessage.groupPhotoUrl
            else {
                if (isSelf) {
                    sessionRecord.headPic = chatMessage.headPic
                }else{
                    chatMessage.headPic = chatMessage.photoUrl
                    sessionRecord.headPic = chatMessage.headPic
                }
            }
            sessionRecord.id = if(isGroupChater) chatMessage.groupId?:"" else if(isSelf) chatMessage.receivename?:"" else chatMessage.sendUserId?:""
            sessionRecord.sessionName = chatMessage.sessionName
            sessionRecord.message = chatMessage.message
            sessionRecord.msgType = if(isGroupChater) 1 else 2
            try {
                val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
                sessionRecord.receiveTime = "" + simpleDateFormat.parse(chatMessage.receiveTime).time.toString()
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            sessionRecord.userId = chatMessage.userId ?: throw NullPointerException()
            chatDB?.chatDao()?.updateSessionRecord(sessionRecord)
            if (isSelf) {
                if (!intArrayOf(999,6,7).contains(chatMessage.messageType)) {
                    // 自己发的消息：记录尚未读取该消息的接收者
                    if (isGroupChater) {
                        // 是群聊 加入到未读群员
                        var detailJson: SettingDetail? = chatDB?.settingDetailDao()?.getSettingDetail(chatMessage.groupId?:throw NullPointerException())
                        if(detailJson?.detailJson!=null&&detailJson.detailJson?.isNotEmpty()==true){
                            JLogI("*********本地")
                            val fromJson = Gson().fromJson(detailJson.detailJson, GroupInfoDetail::class.java)
                            var i = 0
                            fromJson?.list?.forEach { user ->
                                if(user.userUid!=chatMessage.sendUserId){
                                    i++
                                    chatDB?.unReadMsgUserDao()?.addUnReadMsgUser(UnReadMsgUser(0,chatMessage.id,chatMessage.groupId,user.userUid,user.userName,user.pic))
                                }
                            }
                            if(chatMessage is ChatMessagePojo)
                                chatMessage.unReadUserCnt = i
                        }else{
                            JLogI("*********下载")
                            try {
                                val execute = RetrofitFactory.getInstance().getService(RequestMain::class.java).getGroupDetail(chatMessage.groupId?:throw NullPointerException()).execute()
                                val detail = execute.body()
                                if (detail?.isRequestSuccess() == true){
                                    chatDB?.settingDetailDao()
                                        ?.addSettingDetail(SettingDetail(chatMessage.groupId?:throw NullPointerException(),Gson().toJson(detail.data)))
                                    detail.data?.list?.forEach { u ->
                                        if(u.userUid!=chatMessage.sendUserId){
                                            chatDB?.unReadMsgUserDao()?.addUnReadMsgUser(UnReadMsgUser(0,chatMessage.id,chatMessage.groupId,u.userUid,u.userName,u.pic))
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }else{
                        chatDB?.unReadMsgUserDao()?.addUnReadMsgUser(UnReadMsgUser(0,chatMessage.id,chatMessage.chaterId,chatMessage.chaterId,chatMessage.sessionName,chatMessage.photoUrl))
                    }
                }
            }
        }

    }

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        context = this
        getChatServer(this)
        if (Rom.isEmui()) {
            HMSAgent.init(this);
        } else if (Rom.isMiui()) {
        }

        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)

        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(i: Int) {
                JLogI("x5 onDownloadFinished: $i")
            }

            override fun onInstallFinish(i: Int) {
                JLogI("x5 onInstallFinished: $i")
            }

            override fun onDownloadProgress(i: Int) {
                JLogI("x5 Core Downloading:$i")
            }
        })

        //x5内核初始化接口
        QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
                JLogI("x5 Core init Finished")
            }

            override fun onViewInitFinished(success: Boolean) {
                JLogI("x5 init $success")
            }
        })
        QbSdk.setDownloadWithoutWifi(true)
    }

}
