/*
 * Moves the schema from version 6 to 7 by recreating t_friendRegist from scratch.
 */
package com.zenvatro.kschat.socket.orm

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration6_7 : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Dropping the table first discards any existing rows, so the create below always builds
        // the new layout.
        database.execSQL("DROP TABLE IF EXISTS t_friendRegist")
        database.execSQL("CREATE TABLE IF NOT EXISTS t_friendRegist(userid TEXT not null,friendUid TEXT not null,friendName TEXT,friendPic TEXT,sendRemark TEXT,replyRemark TEXT,rectime TEXT,isReceive INTEGER not null,isRead INTEGER not null,PRIMARY KEY (userid, friendUid))")
    }
}
