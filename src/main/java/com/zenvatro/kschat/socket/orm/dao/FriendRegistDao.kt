/*
 * Stores and updates friend requests in friend_regist, keyed by friendUid. Reads filter by the
 * owner's userid, and the read and reply updates set the flags FriendRegist defines.
 */
package com.zenvatro.kschat.socket.orm.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.zenvatro.kschat.socket.orm.entity.FriendRegist

@Dao
interface FriendRegistDao {
    /**
     * An inner join, so a request whose friendUid has no campus_middle.warningid match is left
     * out.
     */
    @Query("select * from campus_middle,friend_regist where friend_regist.friendUid=campus_middle.warningid and friend_regist.userid=:userid")
    fun getFriendRegist(userid: String): List<FriendRegist>

    @Insert
    fun addFriendRegist(friendRegist: FriendRegist)

    @Query("select * from friend_regist where userid=:userid and isRead=0")
    fun getUnReadFriendRegist(userid: String): List<FriendRegist>

    /**
     * Has no WHERE clause, so every row is marked read, whatever its userid.
     */
    @Query("update friend_regist set isRead=1")
    fun updateAllRead()

    @Query("update friend_regist set isRead=1,isReceive=1 where userid=:userid  and friendUid=:friendUid")
    fun updateFriendRegistRead(userid: String, friendUid: String)

    /**
     * The arguments come in a different order from the columns: friendUid first, then userid.
     * isAgree is written to operatState.
     */
    @Query("update friend_regist set replyRemark=:replyRemark,isRead=:isRead,operatState=:isAgree  where userid=:userid and friendUid=:friendUid")
    fun updateFriendRegistReply(friendUid: String, userid: String,replyRemark: String,isAgree: Int,isRead: Int)

    @Query("delete from friend_regist where friendUid=:guid and userid=:userid")
    fun deleteFriendRegist(guid: String, userid: String)

}
