/*
 * Lets Room step from version 5 to 6 with no schema change.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration5_6 : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {

    }
}
