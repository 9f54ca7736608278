/*
 * Room entity holding one user's notification settings for one chat: pin time, do-not-disturb flag
 * and group status. The key columns are body properties filled from plain constructor parameters,
 * so Room maps chaterId and userId as columns that form the composite primary key.
 */
package com.zenvatro.kschat.socket.orm.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.io.Serializable

/**
 * One t_msgNotifySetting row, keyed by (chaterId, userId). The constructor takes the chat id and
 * the owner's uid, which fill chaterId and userId. groupDisable is 0
 * for a usable chat, 1 when removed from the group, 2 when the group was dissolved.
 */
@Entity(tableName = "t_msgNotifySetting", primaryKeys = ["chaterId", "userId"])
class MsgNotifySetting(
    @ColumnInfo(name = "setTopTime")
    var setTopTime: Long?,
    @ColumnInfo(name = "disturb")
    var disturb: Int?,
    chaterId: String,
    userId: String,
    @ColumnInfo(name = "groupDisable")
    var groupDisable: Int? = 0
) : Serializable {
    @ColumnInfo(name = "chaterId")
    var chaterId: String = chaterId

    @ColumnInfo(name = "userId")
    var userId: String = userId
}
