package com.zenvatro.kschat.socket.orm.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * One t_unReadMsgUser row: a receiver (userId) who has not yet read my message msgId in the chat
 * groupId (the group uid, or the peer uid in a single chat). An id of 0 lets SQLite assign one.
 */
@Entity(tableName = "t_unReadMsgUser")
data class UnReadMsgUser(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long,
    @ColumnInfo(name = "msgId")
    var msgId: String?,
    @ColumnInfo(name = "groupId")
    var groupId: String?,
    @ColumnInfo(name = "userId")
    var userId: String?,
    @ColumnInfo(name = "userNickName")
    var userNickName: String?,
    @ColumnInfo(name = "userHeadUrl")
    var userHeadUrl: String?
) : Serializable
