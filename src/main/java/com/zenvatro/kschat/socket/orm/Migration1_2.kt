/*
 * Moves the schema from version 1 to 2 by adding a nullable extendObjJson column to
 * t_sessionRecord.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration1_2 : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE t_sessionRecord ADD COLUMN extendObjJson TEXT")
    }
}
