/*
 * Moves the schema from version 11 to 12 by adding a nullable quote column to t_Message.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration11_12 : Migration(11, 12) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE t_Message ADD COLUMN quote Text")
    }
}
