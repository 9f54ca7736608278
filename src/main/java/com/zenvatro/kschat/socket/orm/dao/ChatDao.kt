/*
 * Declares the Room queries for the chat_message and session_record tables. They load, update,
 * search and delete messages, which are keyed by id and scoped by chater_id, send_user_id and
 * userId. They also build the session list and edit its name, picture and last message. The
 * Before/After paging queries compare receive_time as stored text against queryTime, page through
 * it with LIMIT, and return no rows when queryTime is null, because a comparison with NULL is
 * never true. None of the methods suspend, so each one runs blocking on the thread that calls it.
 */
package com.zenvatro.kschat.socket.orm.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.zenvatro.kschat.socket.orm.ChatMessagePojo
import com.zenvatro.kschat.socket.orm.SessionRecordPojo
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.socket.orm.entity.SessionRecord

@Dao
interface ChatDao {
    /**
     * Returns every message this user sent with message_type 11 or 1, newest receive_time first,
     * so the latest one is element 0. The list is empty when there are none.
     */
    @Query("select * from chat_message where send_user_id=:userId and (message_type=11 or message_type=1 ) order by receive_time desc")
    fun getPersonalMessageLastReceive(userId: String): List<ChatMessage>

    /**
     * Both id and userId must match. Null when no such row exists.
     */
    @Query("select * from session_record where id=:id and userId=:userId")
    fun getSessionRecord(id: String,userId: String): SessionRecordPojo?

    @Query("select * from chat_message where chater_id=:chaterId and is_read=0")
    fun getAllUnReadMessage(chaterId: String): List<ChatMessage>

    /**
     * Reads the whole table with no filter, so its cost grows with the stored history.
     */
    @Query("select * from chat_message")
    fun testGetAllChatMessage(): List<ChatMessage>

    /**
     * Same as above for session_record.
     */
    @Query("select * from session_record")
    fun testGetAllSessionRecord(): List<SessionRecord>

    /**
     * Overload of the single-argument version below, narrowed to one chat by chater_id. Note the
     * argument order: sender first, then friend.
     */
    @Query("select * from chat_message where chater_id=:friendid and send_user_id=:sendUserId and is_success=0")
    fun getAllFailMessage(sendUserId: String,friendid: String): List<ChatMessage>

    /**
     * Room matches the row by the entity's primary key. If no row matches, nothing changes.
     */
    @Update
    fun updateSessionRecord(record: SessionRecord)

    /**
     * The userId argument is compared with session_record.id, not with the userId column, so the
     * picture is set on every record with that id.
     */
    @Query("update session_record set photoUrl=:pic where id=:userId")
    fun updateSessionPic(userId: String,pic: String)

    /**
     * Once set, the message no longer appears in either getAllFailMessage result, since both
     * select is_success=0.
     */
    @Query("update chat_message set is_success=1 where id=:id")
    fun setMessageSuccess(id: String)

    /**
     * Returns the number of rows changed, which is 0 when no message has that id.
     */
    @Query("update chat_message set message_type=:msgType where id=:msgGuid")
    fun updateMessageTypeByGuid(msgGuid: String, msgType: Int): Int

    /**
     * Room expands the list into the IN clause and returns the number of rows deleted.
     */
    @Query("delete from chat_message where id in (:msgGuid)")
    fun deleteMessageByGuid(msgGuid: List<String>): Int

    @Query("select * from chat_message where send_user_id=:sendUserId and is_success=0")
    fun getAllFailMessage(sendUserId: String): List<ChatMessage>

    /**
     * Null when no message has this id.
     */
    @Query("select * from chat_message where id=:id")
    fun getChatMessageById(id: String): ChatMessage?

    @Query("update chat_message set is_read=1 where chater_id=:chaterId")
    fun setCharterAllMessageRead(chaterId: String)

    /**
     * The inner select keeps this user's records that are neither deleted nor local. It adds the
     * campus remarks as realName and the chater userid through left joins. GROUP BY id folds the
     * duplicates those joins can produce. The outer left join adds session_info.session_name as
     * sessionName. The ordering is repeated outside because the inner order is not kept: pinned
     * first, then newest last_msg_time, with id as the tie-break.
     */
    @Query("select a.*,b.session_name as sessionName from (select session_record.id,session_record.userId,session_record.last_msg,session_record.last_msg_time,session_record.is_read,session_record.istop,session_record.is_notify_setting,session_record.photoUrl,campus.remarks as realName,chater.userid from session_record left join campus on session_record.id=campus.busi20 and campus.userid=session_record.userId left join chater on session_record.id=chater.friendId and session_record.userId=chater.userId where session_record.is_delete=0 and session_record.is_local=0 and session_record.userId=:userId group by session_record.id order by istop desc,last_msg_time desc,session_record.id asc) as a left join session_info b on a.id=b.sessionId  order by a.istop desc,a.last_msg_time desc,a.id asc")
    fun getSessionMessage(userId: String): List<SessionRecordPojo>

    /**
     * Uses Room's default ABORT conflict strategy, so inserting an id that already exists throws a
     * constraint exception.
     */
    @Insert
    fun insertMessage(chatMessage: ChatMessage)

    /**
     * Overwrites every column of the row with the same id.
     */
    @Update
    fun updateMessage(chatMessage: ChatMessage)

    /**
     * 重置消息上传成功的文件名称
     */
    @Query("update chat_message set ftpname=:ftpName where id=:id")
    fun updateChatMessageFtpName(id: String, ftpName: String): Int

    /**
     * Both id and userId must match, otherwise nothing is updated.
     */
    @Query("update session_record set last_msg=:msg where id=:id and userId=:userId")
    fun setLastMsgSessionRecord(id: String,userId: String,msg: String)

    /**
     * Only message types 4, 5, 7 and 8 are removed from this chat. Returns the number deleted.
     */
    @Query("delete from chat_message where chater_id=:chaterId and userId=:userId and (message_type=4 or message_type=5 or message_type=7 or message_type=8)")
    fun deleteMessageByChaterId(chaterId: String,userId: String): Int

    @Query("update session_record set session_name=:sessionName where id=:id and userId=:userId")
    fun setNameSessionRecord(id: String,userId: String,sessionName: String)

    /**
     * Only groupId is matched. The userId argument takes no part in the query, so this group's
     * messages for every userId are removed.
     */
    @Query("delete from chat_message where groupId=:id")
    fun deleteSessionById(id: String,userId: String)

    /**
     * key is used as a LIKE pattern exactly as given, so a substring search needs the % wildcards
     * in the argument. The pattern is tried against both message and audio_text.
     */
    @Query("select * from chat_message where chater_id=:friendId and userId=:userId and (message like :key or audio_text like :key)")
    fun getSearchChaterUidMessages(userId: String,key: String,friendId: String): List<ChatMessage>

    /**
     * key is not bound in the query. Every type 6 or 7 message of this chat is returned.
     */
    @Query("select * from chat_message where chater_id=:friendId and userId=:userId and (message_type=6 or message_type=7)")
    fun getSearchChaterUidFileMessages(userId: String,key: String,friendId: String): List<ChatMessage>

    /**
     * Only type 8 messages whose text matches the LIKE pattern in key are returned.
     */
    @Query("select * from chat_message where chater_id=:friendId and userId=:userId and (message like :key )  and message_type = 8")
    fun getSearchChaterUidLinkMessages(userId: String,key: String,friendId: String): List<ChatMessage>

    /**
     * Searches every chat of this user, oldest receive_time first.
     */
    @Query("select * from chat_message where userId=:userId and message like :key order by receive_time")
    fun getSearchAllMessages(userId: String,key: String): List<ChatMessage>

    /**
     * Only messages of type 16, 17 or 25 with is_success=1 are returned, so failed sends are left
     * out.
     */
    @Query("select * from chat_message where chater_id=:friendId and userId=:userId and (message_type=16 or message_type=17 or message_type=25) and is_success=1")
    fun getSearchImageAndVideoMessages(userId: String,friendId: String): List<ChatMessage>
//获取个人消息列表
    @Query("select * from chat_message where chater_id=:friendId and send_user_id in (:userId,:friendId) and receive_time<:queryTime order by receive_time desc limit :pageSize")
    fun getPersonalMessagesBefore(
        userId: String,
        friendId: String,
        queryTime: String?,
        pageSize: Int
    ): List<ChatMessagePojo>

    //获取历史个人消息列表
    @Query("select * from chat_message where  chater_id=:friendId and send_user_id in (:userId,:friendId) and receive_time>:queryTime order by receive_time asc limit :pageSize")
    fun getPersonalMessagesAfter(
        userId: String,
        friendId: String,
        queryTime: String?,
        pageSize: Int
    ): List<ChatMessagePojo>

    /**
     * 统计与该好友的消息数量
     */
    @Query("select count(*) from chat_message where chater_id=:friendId and userId=:username")
    fun getPersonMessageCnt(username: String, friendId: String): Int

    //获取群组消息列表
    @Query("select * from chat_message where chater_id=:friendId and receive_time<:queryTime order by receive_time desc limit :pageSize")
    fun getGroupMessagesBefore(
        userId: String,
        friendId: String,
        queryTime: String?,
        pageSize: Int
    ): List<ChatMessagePojo>

    //获取历史群组消息列表
    @Query("select * from chat_message where chater_id=:friendId and receive_time>:queryTime order by receive_time asc limit :pageSize")
    fun getGroupMessagesAfter(
        userId: String,
        friendId: String,
        queryTime: String?,
        pageSize: Int
    ): List<ChatMessagePojo>

}
