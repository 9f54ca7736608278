/*
 * Moves the schema from version 13 to 14 by adding two nullable text columns to t_Message,
 * majorDeptName and atguid, with one statement each.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration13_14 : Migration(13, 14) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE t_Message ADD COLUMN majorDeptName Text")
        database.execSQL("ALTER TABLE t_Message ADD COLUMN atguid Text")
    }
}
