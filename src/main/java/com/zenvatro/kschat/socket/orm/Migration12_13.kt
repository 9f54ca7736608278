/*
 * Moves the schema from version 12 to 13 by adding groupDisable to t_msgNotifySetting. Existing
 * rows read the new column as 0.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration12_13 : Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE t_msgNotifySetting ADD COLUMN groupDisable INTEGER DEFAULT 0")
    }
}
