/*
 * Moves the schema from version 9 to 10 by adding a nullable audioText column to t_Message.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 描述 消息添加字段：audioText
 */
class Migration9_10 : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE t_Message ADD COLUMN audioText Text")
    }
}
