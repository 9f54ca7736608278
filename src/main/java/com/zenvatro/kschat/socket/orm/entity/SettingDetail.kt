package com.zenvatro.kschat.socket.orm.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * One t_settingDetail row: a JSON string (the cached GroupInfoDetail of a group) keyed by
 * mainKeyGuid (the group uid).
 */
@Entity(tableName = "t_settingDetail")
data class SettingDetail(
    @PrimaryKey
    @ColumnInfo(name = "mainKeyGuid")
    var mainKeyGuid: String,
    @ColumnInfo(name = "detailJson")
    var detailJson: String?
) : Serializable
