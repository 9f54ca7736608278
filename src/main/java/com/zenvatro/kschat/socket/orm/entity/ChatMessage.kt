/*
 * Defines the chat_message row as a Room entity and also uses it as the app's message object. An
 * optional quote is stored as JSON in quote_json and parsed lazily into the unstored quoteInfo
 * cache. It can be copied into a ChatMessagePojo that carries an unread-user count. Equality and
 * hashing depend only on id.
 */
package com.zenvatro.kschat.socket.orm.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.QuoteInfo
import com.zenvatro.kschat.socket.orm.ChatMessagePojo
import java.io.Serializable

@Entity(tableName = "chat_message")
open class ChatMessage : Serializable {
    /**
     * A fresh instance starts with an empty id, and two such instances are equal until an id is
     * assigned.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String = ""

    @ColumnInfo(name = "groupId")
    var groupId: String? = null

    @ColumnInfo(name = "chater_id")
    var chaterId: String? = null

    @ColumnInfo(name = "groupPhotoUrl")
    var groupPhotoUrl: String? = null

    @ColumnInfo(name = "send_user_id")
    var sendUserId: String? = null//发送方id

    @ColumnInfo(name = "receiveName")
    var receivename: String? = null//接受姓名

    @ColumnInfo(name = "send_nick")
    var sendnc: String? = null//发送方姓名

    @ColumnInfo(name = "message")
    var message: String? = null

    @ColumnInfo(name = "message_type")
    var messageType: Int = 0

    @ColumnInfo(name = "receive_time")
    var receiveTime: String? = null

    @ColumnInfo(name = "is_success")
    var isSuccess: Boolean = false

    @ColumnInfo(name = "is_read")
    var isRead: Boolean = false

    @ColumnInfo(name = "ftpname")
    var ftpName: String? = null//ftp服务器上的图片文件名称

    @ColumnInfo(name = "realname")
    var realName: String? = null//ftp服务器上的原始图片文件名称

    @ColumnInfo(name = "tubiao")
    var thumName: String? = null//缩在ftp服务器上略图名称

    @ColumnInfo(name = "wjsize")
    var fileSize: Long = 0

    @ColumnInfo(name = "imagescale")
    var imageScale: String? = null

    @ColumnInfo(name = "com_time")
    var audioLength: Int = 0

    @ColumnInfo(name = "lonlat")
    var lonlat: String? = null

    @ColumnInfo(name = "locdes")
    var locdes: String? = null

    @ColumnInfo(name = "userId")
    var userId: String? = null

    @ColumnInfo(name = "sessionName")
    var sessionName: String? = null

    var photoUrl: String? = null

    var progress: Int = 0

    @ColumnInfo(name = "audio_text")
    var audioText: String? = null // 语音转文字

    @ColumnInfo(name = "quote_json")
    var quote : String? = null

    @ColumnInfo(name = "atguid")
    var atguid : String? = null //被@人guid

    /**
     * Not stored; it only caches what quoteInfoData parses from quote.
     */
    @Ignore
    var quoteInfo : QuoteInfo ?= null

    var headPic: String ?= null

    @ColumnInfo(name = "majorDeptName")
    var majorDeptName: String? = null

    @ColumnInfo(name = "majorDeptName2")
    var majorDeptName2: String? = null

    /**
     * Leaves out locdes, audioText, quote, atguid and the department names.
     */
    override fun toString(): String {
        return "ChatMessage(id='$id', groupId=$groupId, chaterId=$chaterId, groupPhotoUrl=$groupPhotoUrl, sendUserId=$sendUserId, receivename=$receivename, sendnc=$sendnc, message=$message, messageType=$messageType, receiveTime=$receiveTime, isSuccess=$isSuccess, isRead=$isRead, ftpName=$ftpName, realName=$realName, thumName=$thumName, fileSize=$fileSize, imageScale=$imageScale, audioLength=$audioLength, lonlat=$lonlat, userId=$userId, sessionName=$sessionName, photoUrl=$photoUrl, progress=$progress, headPic=$headPic)"
    }

    /**
     * For location messages the quoted text is locdes, for every other type it is message.
     * audioLength is passed as text, so 12 becomes "12".
     */
    fun convert2QuoteInfo() : QuoteInfo{
         // 类型4时引用位置描述
         return QuoteInfo(
            messageType,
            if(messageType==MessageType.MESSAGE_TYPE_LOCATION) locdes else message,
            ftpName,
            id, sendnc,audioLength.toString(),thumName, lonlat)
    }

    /**
     * Only the JSON is replaced. If quoteInfo has already been filled, quoteInfoData keeps
     * returning that earlier object.
     */
    fun setQuoteByChatMsg(info : QuoteInfo) {
        quote = Gson().toJson(info)
    }

    /**
     * Returns the cache if it is set. Otherwise it parses a non-empty quote and caches the result.
     * A null or empty quote gives null, and malformed JSON makes Gson throw.
     */
    val quoteInfoData: QuoteInfo? get(){
        if(quoteInfo != null){
            return quoteInfo
        }else if(quote?.isNotEmpty() == true){
            quoteInfo = Gson().fromJson(quote, QuoteInfo::class.java)
            return quoteInfo
        }
        return quoteInfo
    }

    /**
     * progress, headPic and quoteInfo are not copied. The pojo can rebuild the quote from the
     * copied quote string.
     */
    fun convertMessagePojoByUnReadCnt(unReadCnt : Int):ChatMessagePojo{
       val pojo = ChatMessagePojo()
        pojo.unReadUserCnt = unReadCnt
        pojo.id = id
        pojo.groupId = groupId
        pojo.chaterId = chaterId
        pojo.groupPhotoUrl = groupPhotoUrl
        pojo.sendUserId = sendUserId
        pojo.receivename = receivename
        pojo.sendnc = sendnc
        pojo.message = message
        pojo.messageType = messageType
        pojo.receiveTime = receiveTime
        pojo.isSuccess = isSuccess
        pojo.isRead = isRead
        pojo.ftpName = ftpName
        pojo.realName = realName
        pojo.thumName = thumName
        pojo.fileSize = fileSize
        pojo.imageScale = imageScale
        pojo.audioLength = audioLength
        pojo.lonlat = lonlat
        pojo.locdes = locdes
        pojo.userId = userId
        pojo.sessionName = sessionName
        pojo.photoUrl = photoUrl
        pojo.audioText = audioText
        pojo.quote = quote
        pojo.atguid = atguid
        pojo.majorDeptName = majorDeptName
        pojo.majorDeptName2 = majorDeptName2
        return pojo
    }

    /**
     * Two messages are equal when their ids match, whatever their other fields hold. null or any
     * other type gives false; the hash code follows the id.
     */
    override fun equals(other: Any?): Boolean {
        // Any subclass instance passes the cast, so it can equal a plain ChatMessage with the same
        // id.
        val message = other as? ChatMessage ?: return false
        if (message?.id != null && message?.id?.equals(id) == true) return true
        return false
    }

    override fun hashCode(): Int = id.hashCode()
}
