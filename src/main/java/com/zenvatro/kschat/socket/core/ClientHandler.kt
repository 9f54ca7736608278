/*
 * Receives decoded ChatCommand objects from a Netty 3 channel, picks a branch by commandId, and
 * turns them into local database writes, EventBus posts, acknowledgements and system
 * notifications. The same object is also the Clientable that writes outgoing commands to that
 * channel. Most incoming branches parse cmd.json with Gson and call createReceiveCommandSend,
 * which answers the server through MyApp.chatServer with an OK receipt carrying the command's
 * guid. The fields connecting, closed and session are shared between the channel callbacks and
 * sendCommand and close: channelConnected stores the channel and clears closed, while close and
 * I/O failures set closed so later sendCommand calls write nothing. The pipeline coverage "one"
 * ties an instance to a single pipeline, so these fields describe one connection.
 */
package com.zenvatro.kschat.socket.core

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvatro.kschat.AddFriendData
import com.zenvatro.kschat.AddFriendReply
import com.zenvatro.kschat.AddRemoveGroupUserCommand
import com.zenvatro.kschat.AgreeAddFriendReply
import com.zenvatro.kschat.Constants
import com.zenvatro.kschat.BeDeleteGroupUser
import com.zenvatro.kschat.CallBackMsgReply
import com.zenvatro.kschat.ChangeGrouperReply
import com.zenvatro.kschat.DelFriendCommand
import com.zenvatro.kschat.DelGroupReply
import com.zenvatro.kschat.EventMessage
import com.zenvatro.kschat.EventMessageType
import com.zenvatro.kschat.GroupBeDeleteEvent
import com.zenvatro.kschat.GroupInfoDetail
import com.zenvatro.kschat.JLogI
import com.zenvatro.kschat.LoginResult
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.ModifyGroupRemarkNotify
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.ReadMsgNotifyUiEvent
import com.zenvatro.kschat.ReceiveAddFriendResult
import com.zenvatro.kschat.RefreshChattingGroupUserEvent
import com.zenvatro.kschat.bothAllNotNull
import com.zenvatro.kschat.socket.ChatCommand
import com.zenvatro.kschat.socket.ChatLoginSuccessEvent
import com.zenvatro.kschat.socket.Clientable
import com.zenvatro.kschat.socket.Command
import com.zenvatro.kschat.socket.SendCommandOKEvent
import com.zenvatro.kschat.socket.SocketConnectionEvent
import com.zenvatro.kschat.socket.dto.BaseResult
import com.zenvatro.kschat.socket.dto.MessageDto
import com.zenvatro.kschat.socket.dto.PushDto
import com.zenvatro.kschat.socket.dto.ReceiveOKDto
import com.zenvatro.kschat.socket.orm.ChatMessagePojo
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.socket.orm.entity.FriendRegist
import com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting
import com.zenvatro.kschat.vm.isChatMuted
import com.zenvatro.kschat.socket.orm.entity.SessionRecord
import com.zenvatro.kschat.ui.SplashActivity
import com.zenvatro.kschat.util.CommonUtil
import okhttp3.internal.toHexString
import org.greenrobot.eventbus.EventBus
import org.jboss.netty.buffer.ChannelBuffers
import org.jboss.netty.channel.Channel
import org.jboss.netty.channel.ChannelHandlerContext
import org.jboss.netty.channel.ChannelPipelineCoverage
import org.jboss.netty.channel.ChannelStateEvent
import org.jboss.netty.channel.Channels
import org.jboss.netty.channel.ExceptionEvent
import org.jboss.netty.channel.MessageEvent
import org.jboss.netty.channel.SimpleChannelUpstreamHandler
import java.net.ConnectException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Random

/**
 * 这里处理对象的内容和网络事件，内容见名知意
 */
@ChannelPipelineCoverage("one")
class ClientHandler : SimpleChannelUpstreamHandler, Clientable {

    /**
     * Android context used for the notification manager, the background check and notification
     * intents; only the second constructor sets it, so with the no-argument constructor it stays
     * null until assigned.
     */
    var ctx :Context ?= null

    /**
     * Resolved on first access from whatever ctx holds at that moment; ctx must be set before the
     * first notification, because a null service cannot be cast to NotificationManager, and once
     * resolved the manager is kept even if ctx changes later.
     */
    val notificationManager : NotificationManager by lazy {
        ctx?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Cleared on connect, on close, on channel close and on I/O failure; nothing in this class
     * sets it to true.
     */
    var connecting = false
    /**
     * Channel of the live connection, stored by channelConnected and used by sendCommand and
     * close; it is not cleared when the channel closes.
     */
    @JvmField
    var session: Channel ? = null
    /**
     * Starts true so sendCommand writes nothing before channelConnected has run; set back to true
     * by close and by I/O exceptions.
     */
    var closed = true
    /**
     * Parses the rectime text of group session updates into epoch milliseconds; SimpleDateFormat
     * keeps parse state, so this shared instance must not be used from several threads at once.
     */
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Leaves ctx null, so notifications and the background check depend on ctx being assigned
     * afterwards.
     */
    constructor() : super()

    constructor(ctx : Context) : super() {
        this.ctx = ctx
    }


    /**
     * Builds the receipt for one incoming command from the current user's uid, the command's guid
     * and the flag OK; if MyApp.chatServer is null the receipt is skipped without any error.
     */
    private fun createReceiveCommandSend(msgGuid : String)
    {
        val receiveOK = ReceiveOKDto()
        receiveOK.userid = MyApp.userInfo?.uid
        receiveOK.guid = msgGuid
        receiveOK.flag = "OK"
        MyApp.chatServer?.sendReceiveCommand(receiveOK)
    }


    /**
     * Only IOException or ConnectException causes count as a lost connection: closed is set so
     * sendCommand stops writing, state 2 (the same value channelClosed posts) goes out on
     * EventBus, and the stored channel is closed. Any other cause is only printed and leaves the
     * connection state unchanged.
     */
    override fun exceptionCaught(ctx: ChannelHandlerContext, e: ExceptionEvent) {
        if (e.cause is IOException || e.cause is ConnectException) {
            closed = true
            val event = SocketConnectionEvent()
            event.state = 2
            EventBus.getDefault().post(event)
            if (session != null) {
                Channels.close(session)
            }
            connecting = false
        }
        println("连接异常")
        e.cause.printStackTrace()
    }

    /**
     * Runs for each decoded frame; e.message must be a ChatCommand, whose commandId selects the
     * branch and whose json carries the payload. isInBack is sampled once before dispatch, and
     * only the private and group message branches use it to decide on a system notification.
     * Branches that read a guid mostly acknowledge it before touching the database, while some,
     * such as the login result, send receipts and private read receipts, send no acknowledgement.
     */
    override fun messageReceived(ctx: ChannelHandlerContext, e: MessageEvent) {

        val cmd = e.message as ChatCommand
        if(cmd != null) {
            println("收到命令:" + cmd.commandId + "(" + cmd.commandId.toHexString()+")," + cmd.json)
            println("程序状态：${CommonUtil.isBackground(this.ctx)}")
            val isInBack =  CommonUtil.isBackground(this.ctx)
            when (cmd.commandId) {

                // 好友申请处理结果
                18 -> {
                    // The stored request row from the sender to this user gets the reply text
                    // (empty when missing), status 1 when agreed or 2 otherwise, and 0 as the last
                    // value; the update runs only inside bothAllNotNull's block, while the event
                    // is posted in any case.
                    val addFriendResult =
                        Gson().fromJson(cmd.json, ReceiveAddFriendResult::class.java)
                    createReceiveCommandSend(addFriendResult.guid)
                    bothAllNotNull(MyApp.userInfo?.uid, addFriendResult.sendUid) { userId, friendUid ->
                        MyApp.chatDB?.friendRegistDao()
                            ?.updateFriendRegistReply(
                                friendUid, userId, addFriendResult.msg
                                    ?: "", if (addFriendResult.agree) 1 else 2, 0
                            )
                    }
                    EventBus.getDefault().post(addFriendResult)
                }

                // 收到好友申请
                17 -> {
                    // Acknowledged first, then stored as a FriendRegist row for the current user
                    // with the sender's uid, nickname, picture, message and rectime, an empty
                    // string, true and 0; with no logged-in uid the row is skipped but the event
                    // still goes out.
                    val addFriendNotify = Gson().fromJson(cmd.json, AddFriendData::class.java)
                    createReceiveCommandSend(addFriendNotify.guid)

                    MyApp.userInfo?.uid?.also { uid ->
                        val friendRegist = FriendRegist(
                            uid,
                            addFriendNotify.sendUid,
                            addFriendNotify.sendnc,
                            addFriendNotify.userPic,
                            addFriendNotify.msg,
                            "",
                            addFriendNotify.rectime, true, 0
                        )
                        MyApp.chatDB?.friendRegistDao()
                            ?.addFriendRegist(friendRegist)
                    }

                    EventBus.getDefault().post(addFriendNotify)
                }

                // 同意添加好友回复
                33 -> {
                    // Posted without a receipt, like the group-owner transfer and add-friend
                    // replies below.
                    val reply = Gson().fromJson(cmd.json, AgreeAddFriendReply::class.java)
                    EventBus.getDefault().post(reply)
                }

                // 删除群回复
                34 -> {
                    val delGroupNotify = Gson().fromJson(cmd.json, DelGroupReply::class.java)
                    createReceiveCommandSend(delGroupNotify.guid)
                    EventBus.getDefault().post(delGroupNotify)
                }

                // 转让群主回复
                49 -> {
                    val reply = Gson().fromJson(cmd.json, ChangeGrouperReply::class.java)
                    EventBus.getDefault().post(reply)
                }

                // 系统推送
                15 -> {

                    // The payload is nested: the outer BaseResult supplies the guid for the
                    // receipt, and its data string is itself JSON that is parsed a second time
                    // into a PushDto.
                    val pushResult = Gson().fromJson<BaseResult<String>>(
                        cmd.json,
                        object : TypeToken<BaseResult<String>>() {}.type
                    )
                    createReceiveCommandSend(pushResult.guid);
                    val dto = Gson().fromJson(pushResult.getData(), PushDto::class.java)
                    // nextInt(200) gives an id from 0 to 199, so successive pushes usually show as
                    // separate notifications, while two pushes drawing the same id replace each
                    // other.
                    showNotification(
                        this.ctx,
                        notificationManager,
                        dto,
                        Random().nextInt(200)
                    )
                }

                // 登录结果
                2 -> {
                    val result =
                        Gson().fromJson(cmd.json, LoginResult::class.java)
                    // On success the connection is marked usable app-wide, keep-alive starts and
                    // ChatLoginSuccessEvent(1) is posted; a failed login disconnects through the
                    // chat server instead.
                    if (result.success) {
                        MyApp.tcpConnected = true
                        MyApp.chatServer?.sendKeepAlive()
                        EventBus.getDefault().post(
                            ChatLoginSuccessEvent(
                                1
                            )
                        )
                    } else
                    {
                        MyApp.chatServer?.disConnect()
                    }
                }

                // 账号在别处登录，需要重新登录
                3 ->{
                    // Only an event is posted; the connection itself is not closed in this branch.
                    EventBus.getDefault().post(EventMessage(EventMessageType.LOGIN_OTHER_NET_NEED_RELOGIN))
                }

                // 连接可用
                99 -> {
                    // Posts the same state value 1 as channelConnected, so listeners get the same
                    // signal as for a new connection.
                    EventBus.getDefault().post(SocketConnectionEvent().apply {
                        state = 1
                    })
                }


                // 单聊消息
                7 -> {

                    val recChatMsg = Gson().fromJson(cmd.json, MessageDto::class.java)
                    // The text arrives encoded and is decoded before anything is stored; a missing
                    // msg is decoded from an empty string.
                    recChatMsg.msg = CommonUtil.decode(recChatMsg.msg?:"")
                    createReceiveCommandSend(recChatMsg.guid)
                    val chatMessage = ChatMessage()
                    chatMessage.id = recChatMsg.guid
                    // The chat is keyed by the other party: when the current user is the sender,
                    // chaterId, name and pictures come from the receiver fields, otherwise from
                    // the sender fields; headPic is filled only in the first case.
                    if (MyApp.userInfo?.uid == recChatMsg.sendUid) {
                        chatMessage.chaterId = recChatMsg.receiveUid
                        chatMessage.sessionName = recChatMsg.receiveName
                        chatMessage.headPic = recChatMsg.receivePic
                        chatMessage.photoUrl = recChatMsg.receivePic
                    } else {
                        chatMessage.chaterId = recChatMsg.sendUid
                        chatMessage.sessionName = recChatMsg.sendnc
                        chatMessage.photoUrl = recChatMsg.sendPic
                    }
                    chatMessage.sendUserId = recChatMsg.sendUid
                    chatMessage.sendnc = recChatMsg.sendnc
                    chatMessage.groupId = recChatMsg.groupUid
                    chatMessage.groupPhotoUrl = recChatMsg.groupPic
                    // receivename receives the receiver's uid, as in the group branch below.
                    chatMessage.receivename = recChatMsg.receiveUid
                    chatMessage.ftpName = recChatMsg.ftpname
                    chatMessage.thumName = recChatMsg.thumName
                    chatMessage.imageScale = recChatMsg.imageScale
                    chatMessage.fileSize = recChatMsg.filesize
                    chatMessage.locdes = recChatMsg.locdes
                    chatMessage.lonlat = recChatMsg.lonlat
                    chatMessage.receiveTime = recChatMsg.rectime
                    chatMessage.atguid = recChatMsg.atguid
                    chatMessage.majorDeptName = recChatMsg.majorDeptName
                    chatMessage.majorDeptName2 = recChatMsg.majorDeptName2
                    chatMessage.message = recChatMsg.msg
                    chatMessage.isSuccess = true
                    chatMessage.isRead = false
                    chatMessage.userId = MyApp.userInfo?.uid
                    chatMessage.quote = recChatMsg.quote
                    chatMessage.messageType = recChatMsg.msgType
                    // Stored through MyApp.addChatMessage, then the same object is posted on
                    // EventBus.
                    MyApp.addChatMessage(
                        chatMessage
                    )
                    EventBus.getDefault().post(chatMessage)

                    // Notifies only when the app was in the background at dispatch time and this
                    // chat is not muted; the fixed id means a newer private message replaces the
                    // previous notification.
                    if(isInBack && !isChatMuted(chatMessage.chaterId)) {
                        JLogI("消息通知")
                        notificationManager.notify(
                            Constants.CONTANT_NOTICATION_MSG_NOTIFY_ID,
                            getNotification(
                                this.ctx,
                                chatMessage.sessionName ?: "",
                                chatMessage.message ?: ""
                            ).build()
                        )
                    }
                }

                // 群会话更新
                21 -> {
                    // The update is read as an untyped map, and the record is written for the
                    // current user, whose uid is force-unwrapped, so a logged-in user is required;
                    // msgType is set to 1.
                    val groupInfo: Map<*, *> = Gson().fromJson(cmd.json, Map::class.java)
                    createReceiveCommandSend(groupInfo["guid"].toString())
                    val sessionRecord = SessionRecord()
                    sessionRecord.userId = MyApp.userInfo?.uid!!
                    sessionRecord.id = groupInfo["groupUid"].toString()
                    sessionRecord.sessionName = groupInfo["name"].toString()
                    sessionRecord.headPic = groupInfo["groupPic"].toString()
                    // rectime must match the yyyy-MM-dd HH:mm:ss pattern, otherwise parse throws;
                    // the parsed time is stored as epoch milliseconds in text form.
                    sessionRecord.receiveTime =
                        simpleDateFormat.parse(groupInfo["rectime"].toString()).time.toString()
                    sessionRecord.msgType = 1
                    MyApp.chatDB?.chatDao()?.updateSessionRecord(sessionRecord)
                    // The blank ChatMessage carries no data and only notifies ChatMessage
                    // subscribers.
                    EventBus.getDefault().post(ChatMessage())
                }

                // 刷新群成员
                22 -> {
                    // Only a String groupUid triggers the refresh event; this branch sends no
                    // receipt.
                    val groupInfo: Map<*, *> = Gson().fromJson(cmd.json, Map::class.java)
                    (groupInfo["groupUid"] as? String)?.also {
                        EventBus.getDefault().post(RefreshChattingGroupUserEvent(it))
                    }
                }

                // 群被删除
                23 -> {
                    // When the current user sent the deletion, the local session is removed; for a
                    // non-empty groupUid the notify setting (created with defaults if absent) gets
                    // groupDisable 2 and GroupBeDeleteEvent is posted. The receipt goes out last
                    // and only when the map holds a guid.
                    val groupInfo: Map<*, *> = Gson().fromJson(cmd.json, Map::class.java)
                    val groupUid = groupInfo["groupUid"] as? String
                    val sendUid = groupInfo["sendUid"] as? String
                    if (sendUid == MyApp.userInfo?.uid) {
                        bothAllNotNull(groupUid, MyApp.userInfo?.uid) { sessionId, userId ->
                            MyApp.chatDB?.chatDao()?.deleteSessionById(sessionId, userId)
                        }
                    }
                    if (groupUid != null && groupUid.isNotEmpty()) {
                        val msgNotifySetting = MyApp.chatDB?.msgNotifySettingDao()
                            ?.getMsgNotifySetting(groupUid)
                            ?: MsgNotifySetting(0L, 0, groupUid, "")
                        msgNotifySetting.groupDisable = 2
                        MyApp.chatDB?.msgNotifySettingDao()
                            ?.updateMsgNotifySetting(msgNotifySetting)
                        EventBus.getDefault().post(GroupBeDeleteEvent(groupUid))
                    }
                    groupInfo["guid"]?.also {
                        createReceiveCommandSend(it.toString())
                    }
                }

                // 群成员增减
                30 ->{
                    val addRemoveGroupUserCommand = Gson().fromJson(cmd.json, AddRemoveGroupUserCommand::class.java)
                    createReceiveCommandSend(addRemoveGroupUserCommand.guid)
                    EventBus.getDefault().post(addRemoveGroupUserCommand)
                }

                // 消息回调，更新对应消息的类型
                26, 28, 42, 43
                    ->{
                    // The four command ids share one payload; when lastMessageGUid is present, the
                    // stored message with that guid gets MESSAGE_TYPE_CALLBACK, and the reply is
                    // posted either way.
                    val callBackMsg = Gson().fromJson(cmd.json, CallBackMsgReply::class.java)
                    createReceiveCommandSend(callBackMsg.guid)
                    if(callBackMsg.lastMessageGUid != null)
                    {
                        MyApp.chatDB?.chatDao()?.updateMessageTypeByGuid(callBackMsg.lastMessageGUid,MessageType.MESSAGE_TYPE_CALLBACK)
                    }
                    EventBus.getDefault().post(callBackMsg)
                }
                // 不处理
                27 ->{

                }
                // 删除好友
                31 ->{
                    val reply = Gson().fromJson(cmd.json, DelFriendCommand::class.java)
                    createReceiveCommandSend(reply.guid)
                    EventBus.getDefault().post(reply)
                }
                // 添加好友回复
                29 ->{
                    val reply = Gson().fromJson(cmd.json, AddFriendReply::class.java)
                    EventBus.getDefault().post(reply)
                }
                // 群聊消息
                24 -> {
                    val recChatMsg = Gson().fromJson(cmd.json, MessageDto::class.java)
                    recChatMsg.msg = CommonUtil.decode(recChatMsg.msg?:"")
                    createReceiveCommandSend(recChatMsg.guid)
                    val chatMessage = ChatMessagePojo()
                    chatMessage.id = recChatMsg.guid
                    chatMessage.sendUserId = recChatMsg.sendUid
                    chatMessage.sendnc = recChatMsg.sendnc
                    // chaterId is the group uid, so every message of the group lands in one
                    // session, unlike the private branch, which picks the other party.
                    chatMessage.chaterId = recChatMsg.groupUid
                    chatMessage.groupId = recChatMsg.groupUid
                    chatMessage.groupPhotoUrl = recChatMsg.groupPic
                    chatMessage.receivename = recChatMsg.receiveUid
                    chatMessage.photoUrl = recChatMsg.sendPic
                    chatMessage.imageScale = recChatMsg.imageScale
                    chatMessage.thumName = recChatMsg.thumName
                    chatMessage.locdes = recChatMsg.locdes
                    chatMessage.lonlat = recChatMsg.lonlat
                    chatMessage.ftpName = recChatMsg.ftpname
                    chatMessage.fileSize = recChatMsg.filesize
                    chatMessage.receiveTime = recChatMsg.rectime
                    chatMessage.message = recChatMsg.msg
                    chatMessage.atguid = recChatMsg.atguid
                    chatMessage.isSuccess = true
                    chatMessage.isRead = false
                    chatMessage.majorDeptName = recChatMsg.majorDeptName
                    chatMessage.majorDeptName2 = recChatMsg.majorDeptName2
                    chatMessage.userId = MyApp.userInfo?.uid
                    // The session name is the group name, falling back to the sender's nickname
                    // when groupId is empty.
                    chatMessage.sessionName = if (TextUtils.isEmpty(chatMessage.groupId))
                        chatMessage.sendnc
                    else
                        recChatMsg.groupName
                    chatMessage.quote = recChatMsg.quote
                    chatMessage.messageType = recChatMsg.msgType

                    MyApp.addChatMessage(chatMessage)
                    EventBus.getDefault().post(
                        chatMessage
                    )

                    // Same background and mute check as private messages, but notified under the
                    // literal id 111, so each new group notification replaces the previous one
                    // with that id.
                    if (isInBack && !isChatMuted(chatMessage.chaterId)) {
                        notificationManager.notify(
                            111,
                            getNotification(
                                this.ctx,
                                chatMessage.sessionName ?: "",
                                chatMessage.message ?: ""
                            ).build()
                        )
                    }
                }

                // 消息发送成功回执
                8, 9 -> {
                    // For these receipts cmd.json is the raw guid of a sent message, not JSON; the
                    // stored message is marked successful and the guid is posted in a
                    // SendCommandOKEvent.
                    val ev = SendCommandOKEvent()
                    ev.guid = cmd.json
                    MyApp.chatDB?.chatDao()?.setMessageSuccess(ev.guid)
                    EventBus.getDefault().post(ev)
                }

                // 被移出群
                100 ->{
                    // The group's notify setting takes del.type as groupDisable, created with
                    // defaults if missing, and the local session is deleted only when the current
                    // user is the sender.
                    val del = Gson().fromJson(cmd.json, BeDeleteGroupUser::class.java)
                    createReceiveCommandSend(del.guid)
                    if (del.groupUid != null) {
                        val msgNotifySetting = MyApp.chatDB?.msgNotifySettingDao()
                            ?.getMsgNotifySetting(del.groupUid)
                            ?: MsgNotifySetting(0L, 0, del.groupUid, "")
                        msgNotifySetting.groupDisable = (del.type)
                        MyApp.chatDB?.msgNotifySettingDao()
                            ?.updateMsgNotifySetting(msgNotifySetting)
                    }
                    if (del.sendUid == MyApp.userInfo?.uid)
                    {
                        bothAllNotNull(del.groupUid, MyApp.userInfo?.uid) { sessionId, userId ->
                            MyApp.chatDB?.chatDao()?.deleteSessionById(sessionId, userId)
                        }
                    }
                    EventBus.getDefault().post(del)
                }

                // 群备注修改
                46 ->{
                    val modifyGroupRemarkNotify = Gson().fromJson(cmd.json, ModifyGroupRemarkNotify::class.java)
                    createReceiveCommandSend(modifyGroupRemarkNotify.guid)
                    if(modifyGroupRemarkNotify.groupUid != null)
                    {
                        // The cached group detail JSON is decoded, the member whose userUid
                        // matches the sender gets the new remark, and the row is rewritten and
                        // posted; without a cached row nothing is stored and no event is posted.
                        val settingDB = MyApp.chatDB?.settingDetailDao()?.getSettingDetail(modifyGroupRemarkNotify.groupUid)
                        if (settingDB != null) {
                            val detail = Gson().fromJson(settingDB.detailJson, GroupInfoDetail::class.java)
                            if (detail != null) {
                                detail.list?.firstOrNull { it.userUid == modifyGroupRemarkNotify.sendUid }?.apply {
                                    remark = modifyGroupRemarkNotify.remarkName
                                }
                            }

                            settingDB.detailJson = Gson().toJson(detail)
                            MyApp.chatDB?.settingDetailDao()?.addSettingDetail(settingDB)
                            EventBus.getDefault().post(settingDB)
                        }
                    }
                }

                // 单聊已读回执
                44 ->{
                    // sendUid is passed as both DAO arguments; the unread rows are read before
                    // they are deleted, because reading afterwards would return nothing, and their
                    // message ids are posted keyed by sendUid. A row whose msgId is null makes the
                    // force-unwrap throw.
                    val map: Map<*, *> = Gson().fromJson(cmd.json, Map::class.java)
                    (map["sendUid"] as? String)?.also { sendUid ->
                        val unReadUsers = MyApp.chatDB?.unReadMsgUserDao()?.getUnReadUser(sendUid, sendUid)
                        MyApp.chatDB?.unReadMsgUserDao()?.deleteUnReadUser(sendUid, sendUid)
                        val chatidList = ArrayList<String>()
                        unReadUsers?.forEach {
                            unReadUser -> chatidList.add(unReadUser.msgId!!)
                        }
                        EventBus.getDefault().post( ReadMsgNotifyUiEvent(sendUid, chatidList) )
                    }
                }

                // 会话已读回执
                45 -> {
                    val map: Map<*, *> = Gson().fromJson(cmd.json, Map::class.java)
                    val sendUid = map["sendUid"] as? String
                    val groupUid = map["groupUid"] as? String
                    if (sendUid != null && groupUid != null) {
                        // Same read-then-delete order, keyed by sender and group, with the event
                        // carrying groupUid; nothing changes unless both ids are strings, but the
                        // receipt is still sent whenever a guid string is present.
                        val unReadUsers = MyApp.chatDB?.unReadMsgUserDao()?.getUnReadUser(sendUid, groupUid)
                        MyApp.chatDB?.unReadMsgUserDao()?.deleteUnReadUser(sendUid, groupUid)
                        val chatidList = ArrayList<String>()
                        unReadUsers?.forEach {
                            unReadUser -> chatidList.add(unReadUser.msgId!!)
                        }
                        EventBus.getDefault().post( ReadMsgNotifyUiEvent(groupUid, chatidList) )
                    }
                    (map["guid"] as? String)?.also {
                        createReceiveCommandSend( it )
                    }

                }

                else -> {
                    //所有的消息必须处理并回复完成操作
                    val result = Gson().fromJson<BaseResult<String>>(
                        cmd.json,
                        object : TypeToken<BaseResult<String>>() {}.type
                    )
                    // Unrecognised command ids are still acknowledged, reading the guid from the
                    // same BaseResult wrapper used by system pushes.
                    createReceiveCommandSend(result.guid);
                    JLogI("忽略命令：" + result.guid)
                }
            }
        }

    }

    /**
     * Stores the channel for sendCommand and close, re-enables writes by clearing closed, and
     * posts state 1.
     */
    override fun channelConnected(ctx: ChannelHandlerContext, e: ChannelStateEvent) {
        connecting = false
        session = ctx.getChannel()
        closed = false
        println("连接成功")
        val event = SocketConnectionEvent()
        event.state  = 1
        EventBus.getDefault().post(event)
    }

    /**
     * Lets the chat server run its final disconnect, posts state 2 and marks the app as not
     * connected over TCP.
     */
    override fun channelClosed(ctx: ChannelHandlerContext, e: ChannelStateEvent) {
        MyApp.chatServer?.finalDisconnect()
        println("连接中断")
        connecting = false
        val event = SocketConnectionEvent()
        event.state = 2
        EventBus.getDefault().post(event)
        MyApp.tcpConnected = false
    }

    /**
     * Serialises the command into a growable Netty buffer through Command.fill and writes it to
     * the stored channel; while closed is true the command is dropped without any error or retry.
     */
    override fun sendCommand(command : Command ) {
        println("发送命令ID:"+ command.commandId)
        if (!closed) {
            val buffer =  ChannelBuffers.dynamicBuffer()
            command.fill(buffer)
            Channels.write(session, buffer)
        }
    }


    /**
     * closed is set before the channel is closed so sendCommand stops writing to it; the session
     * reference itself is kept.
     */
    override fun close() {
        closed = true
        if (session != null) {
            Channels.close(session)
        }
        connecting = false
    }

    /**
     * Below Android O the builder gets no channel and default priority, from O on it uses the
     * app's channel id and requires a non-null ctx. Tapping opens SplashActivity;
     * FLAG_ACTIVITY_NEW_TASK is needed because the launch does not come from an activity, and
     * request code 0 with auto-cancel removes the notification once tapped.
     */
    private fun getNotification(ctx : Context?,title : String, content: String)
            : NotificationCompat.Builder {

        val notificationBuilder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            NotificationCompat.Builder(ctx).apply {
                setPriority(NotificationCompat.PRIORITY_DEFAULT)
            }
        }
        else
        {
            NotificationCompat.Builder(ctx!!, Constants.CONTANT_NOTICATION_CHANNE_ID)
        }

        notificationBuilder.setContentTitle(title)
            .setContentText(content)

        Intent(this.ctx,SplashActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this.ctx, 0, it, 0))
        }

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
            .setAutoCancel(true)

        return notificationBuilder
    }

    companion object {

        /**
         * The title is the push type followed by the case name, with the launcher icon as both
         * small and large icon and no timestamp. The tap intent brings SplashActivity to the front
         * with the type in the pushtype extra, and request code 1 keeps this PendingIntent apart
         * from the chat one built with 0. context and manager are force-unwrapped, so both must be
         * non-null.
         */
        fun showNotification(
            context: Context?,
            manager: NotificationManager?,
            dto: PushDto,
            notifyId: Int
        ) {
            val builder = NotificationCompat.Builder(context)
            builder.setSmallIcon(R.mipmap.ic_launcher)
            builder.setLargeIcon(
                BitmapFactory.decodeResource(
                    context!!.getResources(),
                    R.mipmap.ic_launcher
                )
            )
            builder.setAutoCancel(true)
            builder.setOngoing(false) //设置不是正在运行的
            builder.setContentTitle(dto.type + dto.casename) //通知栏显示标题

            builder.setShowWhen(false) //设置是否显示时间
            val intent = Intent(context, SplashActivity::class.java)
            intent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            )
            intent.putExtra("pushtype", dto.type)
            val pend = PendingIntent.getActivity(context, 1, intent, 0)
            builder.setContentIntent(pend) //设置PendingIntent

            val notification = builder.build() // 获取构建好的Notification
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL //点击后自动清除
            manager!!.notify(notifyId, notification)
        }
    }
}
