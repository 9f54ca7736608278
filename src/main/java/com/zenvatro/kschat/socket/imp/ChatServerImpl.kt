/*
 * Keeps one Netty 3 client connection to the chat server and turns each outgoing chat action into
 * a numbered ChatCommand with a JSON payload. connect builds the bootstrap, pipeline and
 * ClientHandler only once, then opens the socket on a new thread. The handler's connecting flag
 * and the connection future cf are the state that connect, isNeedConnect and the two disconnect
 * methods share. Every send method goes through sendCommand, which needs connect to have run first
 * so that handler exists, and which drops the command when the handler's session is not connected.
 */
package com.zenvatro.kschat.socket.imp

import com.zenvatro.kschat.BuildConfig
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.zenvatro.kschat.AddFriendData
import com.zenvatro.kschat.JLogI
import com.zenvatro.kschat.LoginReqInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.ReplyAddFriendData
import com.zenvatro.kschat.socket.ChatCommand
import com.zenvatro.kschat.socket.ChatServer
import com.zenvatro.kschat.socket.Command
import com.zenvatro.kschat.socket.core.ClientDecoder
import com.zenvatro.kschat.socket.core.ClientEncoder
import com.zenvatro.kschat.socket.core.ClientHandler
import com.zenvatro.kschat.socket.core.ClientPipelineFactory
import com.zenvatro.kschat.socket.dto.FtpFileDto
import com.zenvatro.kschat.socket.dto.LocationDto
import com.zenvatro.kschat.socket.dto.MessageDto
import com.zenvatro.kschat.socket.dto.ReceiveOKDto
import com.zenvatro.kschat.socket.dto.VideoDto
import com.zenvatro.kschat.util.Rom

import java.net.InetSocketAddress
import java.util.concurrent.Executors

import org.jboss.netty.bootstrap.ClientBootstrap
import org.jboss.netty.channel.Channel
import org.jboss.netty.channel.ChannelFuture
import org.jboss.netty.channel.ChannelPipeline
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory

/**
 * 创建用于连接服务器的通道
 */
class ChatServerImpl(var ctx: Context) : ChatServer {

    /**
     * Built on the first connect call and reused by later ones; it is also the lock that keeps
     * connect attempts from overlapping.
     */
    var bootstrap: ClientBootstrap? = null
    var pipeline: ChannelPipeline? = null
    /**
     * Shared with the pipeline; its connecting flag stops a second connect from starting while one
     * is still open.
     */
    var handler: ClientHandler? = null
    /**
     * Replaced by every connect attempt and set to null by both disconnect methods, so a null
     * value means no attempt is tracked.
     */
    var cf: ChannelFuture? = null
    var mClientPipelineFactory: ClientPipelineFactory? = null

    override fun connect() {
        if (bootstrap == null) {
            // Frames are capped at Command.MAX_COMMAND_LENGTH; the other two numbers are passed to
            // ClientDecoder as they stand.
            val decoder = ClientDecoder(Command.MAX_COMMAND_LENGTH, 2, 4)
            val encoder = ClientEncoder()
            val factory = NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool())
            handler = ClientHandler(ctx)
            mClientPipelineFactory = ClientPipelineFactory()
            mClientPipelineFactory!!.decoder = decoder
            mClientPipelineFactory!!.encoder = encoder
            mClientPipelineFactory!!.handler = handler
            bootstrap = ClientBootstrap(factory)
            try {
                // If building the pipeline fails, the flag is reset so that a later connect is not
                // blocked.
                bootstrap!!.pipeline = mClientPipelineFactory!!.pipeline
            } catch (e: Exception) {
                e.printStackTrace()
                JLogI("*****************连接异常*****************")
                if (handler != null) {
                    handler!!.connecting = false
                }
            }

            bootstrap!!.setOption("broadcast", "false")
            // Both socket buffers are 1024 * 64 = 65536 bytes.
            bootstrap!!.setOption("sendBufferSize", 1024 * 64)
            bootstrap!!.setOption("receiveBufferSize", 1024 * 64)
        }
        JLogI("connect:" + BuildConfig.BaseTcpHost + ":" + BuildConfig.BaseTcpPort)
        // Connecting runs off the caller's thread; each call starts a new thread that waits for
        // the lock on bootstrap.
        val t = Thread(object : Runnable {
            override fun run() {
                synchronized(bootstrap!!) {
                    this@ChatServerImpl.JLogI("*****************进入调用：" + (if (handler != null) handler!!.connecting else null) + "**********************")
                    // Two checks guard the connect. isNeedConnect stays true while cf is still
                    // pending. The connecting flag therefore keeps a second thread from calling
                    // connect again during that window.
                    if (isNeedConnect()) {
                        if (handler == null || !handler!!.connecting) {
                            if (handler != null) {
                                handler!!.connecting = true
                            }
                            cf = try {
                                // connect returns a future at once, and cf keeps it. A failure
                                // that is thrown here clears the flag and leaves cf null.
                                bootstrap!!.connect(InetSocketAddress(BuildConfig.BaseTcpHost, BuildConfig.BaseTcpPort))
                            } catch (e: Exception) {
                                if (handler != null) {
                                    handler!!.connecting = false
                                }
                                null
                            }
                        }
                    }
                }
            }
        })
        t.start()
    }

    /**
     * Returns false only when cf has a channel that reports connected. For example, a null cf, a
     * pending future or a closed channel all give true.
     */
    override fun isNeedConnect(): Boolean {
        var tf = true
        if (cf != null) {
            if (cf!!.channel != null) {
                val channel = cf!!.channel
                if (channel.isConnected) {
                    tf = false
                }
            }
        }
        return tf
    }

    /**
     * Closes the channel and clears cf before clearing the flag. Unlike disConnect, it leaves the
     * handler open.
     */
    override fun finalDisconnect() {
        if (cf != null) {
            val channel: Channel? = cf!!.channel
            if (channel != null) {
                channel.close()
            }
        }
        cf = null
        if (handler != null) {
            handler!!.connecting = false
        }
    }

    /**
     * Clears the flag first, then closes the channel and drops cf, and last calls handler.close(),
     * which finalDisconnect never does.
     */
    override fun disConnect() {
        if (handler != null) {
            handler!!.connecting = false
        }
        if (cf != null) {
            val channel: Channel? = cf!!.channel
            if (channel != null) {
                channel.close()
            }
        }
        cf = null
        handler?.close()
    }

    /**
     * The handler!! throws if connect was never called. A command sent while the session is null
     * or disconnected is only logged, never queued.
     */
    private fun sendCommand(command: ChatCommand) {
        JLogI("commondId:" + command.commandId + ",json:" + command.json)
        if (handler!!.session != null && handler!!.session!!.isConnected) {
            handler!!.sendCommand(command)
        }
    }


    override fun login(loginDto: LoginReqInfo) {
        val command = ChatCommand(1)
        // phonetype and factory both get the same value from Rom.getPhoneFactory().
        loginDto.phonetype = Rom.getPhoneFactory()
        loginDto.factory = Rom.getPhoneFactory()
        command.setJson(Gson().toJson(loginDto))
        sendCommand(command)
    }

    override fun sendMsg(dto: MessageDto, isGroup:Boolean) {
        // For group chat the receive name, picture and uid are copied into the group fields before
        // serializing. The command id is 24 for a group and 7 otherwise.
        if (isGroup) {
            dto.groupName = dto.receiveName
            dto.groupPic = dto.receivePic
            dto.groupUid = dto.receiveUid
        }
        val command = ChatCommand(if (isGroup) 24 else 7)
        command.setJson(Gson().toJson(dto))
        // rectime is set after toJson, so the JSON already built does not carry it. It only
        // records the command's sendTime on the caller's dto.
        dto.rectime = command.sendTime
        sendCommand(command)
    }

    override fun getUnLineMsg(userId:String) {
        val command = ChatCommand(4)
        val map = hashMapOf("userUid" to userId)
        command.setJson(Gson().toJson(map))
        sendCommand(command)
    }


    override fun sendKeepAlive() {
        // A heartbeat goes out only while MyApp.tcpConnected is set. Its payload is the bare uid
        // string, not JSON, and is empty when there is no user or uid.
        if (MyApp.tcpConnected) {
            val command = ChatCommand(27)
            val user = MyApp.userInfo
            var uid = ""
            if (user != null) {
                uid = user.uid ?: ""
            }
            command.setJson(uid)
            Log.d("链路空闲！发送心跳", command.json)
            sendCommand(command)

        }

    }

    override fun sendImageMsg(dto: FtpFileDto, isGroup:Boolean) {
        // TextUtils.isEmpty treats null and "" alike, so a message with no group uid is sent with
        // an empty groupName.
        if (TextUtils.isEmpty(dto.groupUid)) {
            dto.groupName = ""
        }
        val command = ChatCommand(6)
        command.setJson(Gson().toJson(dto))
        Log.e("audioImage", command.json)
        sendCommand(command)

    }

    override fun sendLocationMsg(dto: LocationDto) {

        // Same rule as for images: with no groupUid, groupName is sent empty.
        if (TextUtils.isEmpty(dto.groupUid)) {
            dto.groupName = ""
        }
        val command = ChatCommand(10)
        command.setJson(Gson().toJson(dto))
        sendCommand(command)
    }


    override fun sendVideoMsg(dto: VideoDto) {
        // Same empty-group rule, sent as command 11.
        if (TextUtils.isEmpty(dto.groupUid)) {
            dto.groupName = ""
        }
        val command = ChatCommand(11)
        command.setJson(Gson().toJson(dto))
        sendCommand(command)
    }

    override fun sendReceiveCommand(dto: ReceiveOKDto) {
        val command = ChatCommand(9)
        command.setJson(Gson().toJson(dto))
        sendCommand(command)
    }

    override fun addFriend(dto: AddFriendData) {
        val command = ChatCommand(17)
        command.setJson(Gson().toJson(dto))
        sendCommand(command)
    }

    override fun replyAddFriend(dto: ReplyAddFriendData) {
        val command = ChatCommand(18)
        command.setJson(Gson().toJson(dto))
        sendCommand(command)
    }

    /**
     * 创建群组
     */
    override fun createGroup(map: Map<*, *>) {

        val command = ChatCommand(21)
        command.setJson(Gson().toJson(map))
        sendCommand(command)
    }

    /**
     * 删除群组
     */
    override fun delGroup(map: Map<*, *>) {
        val command = ChatCommand(23)
        command.setJson(Gson().toJson(map))
        sendCommand(command)
    }

    /**
     * 删除好友
     */
    override fun delFriend(map: Map<*, *>) {
        val command = ChatCommand(19)
        command.setJson(Gson().toJson(map))
        sendCommand(command)
    }

    /**
     * 向群聊添加用户
     */
    override fun addGroupUsers(map: Map<*, *>) {
        val command = ChatCommand(22)
        command.setJson(Gson().toJson(map))
        sendCommand(command)
    }

    /**
     * 通知某个UID为 所有群组的 修改备注
     */
    override fun notifyGroupUsersModifyRemark(map: Map<*, *>) {
        // Command 46 carries the caller's map unchanged.
        val command = ChatCommand(46)
        command.setJson(Gson().toJson(map))
        sendCommand(command)
    }

    /**
     * 服务器消息丢失
     */
    override fun callBackFriendMsg(map: Map<*, *>) {
        // Command 26 sends the caller's map for lost one-to-one messages, and callBackGroupMsg
        // uses 28 for group messages.
        val command = ChatCommand(26)
        command.setJson(Gson().toJson(map))
        sendCommand(command)
    }

    /**
     * 服务器群聊消息丢失
     */
    override fun callBackGroupMsg(map: Map<*, *>) {
        val command = ChatCommand(28)
        command.setJson(Gson().toJson(map))
        sendCommand(command)
    }

    /**
     * Command 44 carries the read notice for a person, and command 45 below does the same for a
     * group.
     */
    override fun sendReadPersonMsg(map: Map<*, *>) {
        val command = ChatCommand(44)
        command.setJson(Gson().toJson(map))
        sendCommand(command)
    }

    override fun sendReadGroupMsg(map: Map<*, *>) {
        val command = ChatCommand(45)
        command.setJson(Gson().toJson(map))
        sendCommand(command)
    }

    override fun sendChangeGrouperMsg(map: Map<*, *>) {
        val command = ChatCommand(47)
        command.setJson(Gson().toJson(map))
        sendCommand(command)
    }

    /**
     * 群免打扰
     */
    override fun sendDisturbGroup(groupUid: String, isDisturb:Boolean) {
        val command = ChatCommand(101)
        // The payload is built here from groupUid, the current user's uid, which may be null, and
        // the flag.
        command.setJson(Gson().toJson(mapOf("groupUid" to groupUid, "sendUid" to MyApp.userInfo?.uid, "flag" to isDisturb)))
        sendCommand(command)
    }

    /**
     * 好友免打扰
     */
    override fun sendDisturbPerson(friendUid: String, isDisturb:Boolean) {
        val command = ChatCommand(102)
        // Same payload as the group version, with receiveUid in place of groupUid, sent as command
        // 102.
        command.setJson(Gson().toJson(mapOf("receiveUid" to friendUid, "sendUid" to MyApp.userInfo?.uid, "flag" to isDisturb)))
        sendCommand(command)
    }

}
