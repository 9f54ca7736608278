/*
 * Moves the schema from version 8 to 9 by rebuilding t_friendRegist with a new operatState column.
 * Existing rows are copied across through a temporary table.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 描述 好友请求表添加字段
 */
class Migration8_9 : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE t_friendRegist RENAME TO t_friendRegist_temp")
        database.execSQL("DROP TABLE IF EXISTS t_friendRegist")
        // Rebuilding the table lets operatState be NOT NULL with no default, which SQLite's ALTER
        // TABLE ADD COLUMN does not allow.
        database.execSQL("CREATE TABLE t_friendRegist (userid TEXT NOT NULL,friendUid TEXT NOT NULL,friendName TEXT,friendPic TEXT,sendRemark TEXT,replyRemark TEXT,rectime TEXT,isReceive INTEGER NOT NULL,operatState INTEGER NOT NULL,isRead INTEGER NOT NULL,PRIMARY KEY (userid, friendUid))")
        // Copied rows get operatState 0, and every other column keeps its old value.
        database.execSQL("INSERT INTO t_friendRegist(userid,friendUid,friendName,friendPic,sendRemark,replyRemark,rectime,isReceive,operatState,isRead) SELECT userid,friendUid,friendName,friendPic,sendRemark,replyRemark,rectime,isReceive,0,isRead FROM t_friendRegist_temp")
        database.execSQL("DROP TABLE t_friendRegist_temp")
    }
}
