/*
 * Moves the schema from version 4 to 5 by creating t_settingDetail. It is keyed by a non-null
 * mainKeyGuid and has a nullable detailJson.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration4_5 : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE t_settingDetail(mainKeyGuid TEXT PRIMARY KEY NOT NULL DEFAULT '',detailJson TEXT)")
    }
}
