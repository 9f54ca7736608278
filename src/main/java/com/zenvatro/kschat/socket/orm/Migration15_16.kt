/*
 * Moves the schema from version 15 to 16 by adding a nullable majorDeptName2 column to t_Message.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration15_16 : Migration(15, 16) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE t_Message ADD COLUMN majorDeptName2 Text")
    }
}
