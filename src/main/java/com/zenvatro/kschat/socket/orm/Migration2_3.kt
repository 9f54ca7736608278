/*
 * Lets Room step from version 2 to 3 without a schema change, because migrate runs no SQL.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 描述 版本升级空方法
 */
class Migration2_3 : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {

    }
}
