/*
 * Moves the schema from version 10 to 11 by creating the t_unReadMsgUser table.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration10_11 : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Every column except the AUTOINCREMENT id accepts null.
        database.execSQL("CREATE TABLE t_unReadMsgUser (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,msgId TEXT,groupId TEXT,userId TEXT,userNickName TEXT)")
    }
}
