/*
 * Room entity for one entry in a user's conversation list. Every column is a mutable property with
 * a default value, so Room can build a row with the no-argument constructor and then set each
 * field.
 */
package com.zenvatro.kschat.socket.orm.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.io.Serializable

/**
 * One t_sessionRecord row: a conversation (group or peer id) of one logged-in user. The key is
 * (id, userId). receiveTime holds epoch milliseconds as text; msgType is 1 for a group, 2 for a
 * single chat.
 */
@Entity(tableName = "t_sessionRecord", primaryKeys = ["id", "userId"])
class SessionRecord : Serializable {
    /**
     * id and userId default to empty strings rather than null because together they form the
     * non-null composite primary key.
     */
    @ColumnInfo(name = "id")
    var id: String = ""

    @ColumnInfo(name = "sessionName")
    var sessionName: String? = null

    @ColumnInfo(name = "receiveTime")
    var receiveTime: String? = null

    @ColumnInfo(name = "message")
    var message: String? = null

    @ColumnInfo(name = "msgType")
    var msgType: Int = 0

    @ColumnInfo(name = "userId")
    var userId: String = ""

    @ColumnInfo(name = "headPic")
    var headPic: String? = null

    @ColumnInfo(name = "extendObjJson")
    var extendObjJson: String? = null
}
