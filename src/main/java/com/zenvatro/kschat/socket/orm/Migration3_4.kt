/*
 * Moves the schema from version 3 to 4 by adding a nullable chaterId column to t_Message.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration3_4 : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE t_Message ADD COLUMN chaterId Text")
    }
}
