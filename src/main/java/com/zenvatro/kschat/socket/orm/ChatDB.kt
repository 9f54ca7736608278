/*
 * A RoomDatabase subclass with one abstract getter for each of five DAOs: chat, setting detail,
 * message notify setting, friend registration and unread message. Callers get every DAO from the
 * built database.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.RoomDatabase

import com.zenvatro.kschat.socket.orm.dao.ChatDao
import com.zenvatro.kschat.socket.orm.dao.FriendRegistDao
import com.zenvatro.kschat.socket.orm.dao.MsgNotifySettingDao
import com.zenvatro.kschat.socket.orm.dao.SettingDetailDao
import com.zenvatro.kschat.socket.orm.dao.UnReadMsgDao

abstract class ChatDB : RoomDatabase() {
    abstract fun chatDao(): ChatDao
    abstract fun settingDetailDao(): SettingDetailDao
    abstract fun msgNotifySettingDao(): MsgNotifySettingDao
    abstract fun friendRegistDao(): FriendRegistDao
    abstract fun unReadMsgUserDao(): UnReadMsgDao
}
