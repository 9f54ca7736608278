/*
 * Keeps per-message records of which users have unread messages in a group. They can be read per
 * group or per message, and removed per user and group.
 */
package com.zenvatro.kschat.socket.orm.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.zenvatro.kschat.socket.orm.entity.UnReadMsgUser

@Dao
interface UnReadMsgDao {
    /**
     * Excludes the given user and returns at most the five with the highest unReadCnt.
     */
    @Query("select * from unreadmsg_user where groupUid = :groupUid and userId != :userId order by unReadCnt desc limit 5")
    fun getUnReadUser(userId: String, groupUid : String): List<UnReadMsgUser>?

    @Query("delete from unreadmsg_user where groupUid = :groupUid and userId = :userId")
    fun deleteUnReadUser(userId: String, groupUid: String)

    @Query("select * from unreadmsg_user where msgGuid = :msgId")
    fun getUnReadUserByMsgId(msgId : String) : List<UnReadMsgUser>?

    @Insert
    fun addUnReadMsgUser(unReadMsgUser: UnReadMsgUser)

}
