/*
 * Reads a chat's notification setting by chater_id and writes it back through Room's primary-key
 * update.
 */
package com.zenvatro.kschat.socket.orm.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting

@Dao
interface MsgNotifySettingDao {
    /**
     * Null when the chat has no setting row.
     */
    @Query("select * from msg_notify_setting where chater_id=:chaterId")
    fun getMsgNotifySetting(chaterId: String): MsgNotifySetting?

    @Update
    fun updateMsgNotifySetting(msgNotifySetting: MsgNotifySetting)
}
