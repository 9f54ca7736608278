/*
 * Holds one friend request for the friend_regist table, with the owner, the requester's details,
 * the two remarks and the read and reply flags. FriendRegistDao updates these flags.
 */
package com.zenvatro.kschat.socket.orm.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * The primary key is friendUid alone, so a second request with the same friendUid, even for
 * another userid, breaks the ABORT insert in addFriendRegist.
 */
@Entity(tableName = "friend_regist")
data class FriendRegist(

    @ColumnInfo(name = "userid")
    var userid: String = "",
    @PrimaryKey
    @ColumnInfo(name = "friendUid")
    var friendUid: String  = "",
    @ColumnInfo(name = "friendName")
    var friendName: String?,
    @ColumnInfo(name = "friendPic")
    var friendPic: String?,
    @ColumnInfo(name = "sendRemark")
    var sendRemark: String?,
    @ColumnInfo(name = "replyRemark")
    var replyRemark: String?,
    @ColumnInfo(name = "rectime")
    var rectime: String?,
    @ColumnInfo(name = "isReceive")
    var isReceive: Boolean = true,
    @ColumnInfo(name = "isRead")
    var isRead: Int = 0, //是否看到，用于标记是否显示“新”
    @ColumnInfo(name = "operatState")
    var operatState : Int = 0 //0为未回复，1为同意，2为拒绝
) : Serializable
