/*
 * Moves the schema from version 14 to 15 by adding userHeadUrl to t_unReadMsgUser, the table that
 * Migration10_11 creates.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration14_15 : Migration(14, 15) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE t_unReadMsgUser ADD COLUMN userHeadUrl Text")
    }
}
