/*
 * Looks up one setting_detail row by setting_id, returning null when there is none, and inserts
 * new rows.
 */
package com.zenvatro.kschat.socket.orm.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.zenvatro.kschat.socket.orm.entity.SettingDetail

@Dao
interface SettingDetailDao {
    @Query("select * from setting_detail where setting_id=:guid")
    fun getSettingDetail(guid: String): SettingDetail?

    @Insert
    fun addSettingDetail(info: SettingDetail)
}
