/*
 * Builds a user's chat database through the app, rolls its schema back to version 8 with raw
 * SQLite, then reopens it so the app's migrations run up to 16. The rows are then checked through
 * the DAOs. Room is reached off the main thread, and the Future's get() carries any assertion
 * failure back to JUnit.
 */
package com.zenvatro.kschat.socket.orm

import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.UserInfo
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.socket.orm.entity.FriendRegist
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ChatDBTest {
    /**
     * The trailing let { } turns the Future into Unit, so the test method returns nothing, as
     * JUnit requires.
     */
    @Test
    fun theUsersDatabaseMigratesFromAnOldVersionAndReadsBackThroughTheDaos() = Executors.newSingleThreadExecutor().submit {
        // the app reaches its database off the main thread, as Room demands
        MyApp.userInfo = Gson().fromJson("""{"uid":"u-1"}""", UserInfo::class.java)
        // The file altered below, chatdb_u-1, belongs to this uid.
        MyApp.initChatDB()!!
        MyApp.addChatMessage(ChatMessage().apply {
            id = "m1"; chaterId = "u-2"; sendUserId = "u-2"; userId = "u-1"; sessionName = "Li"
            message = "hello"; messageType = 0; receiveTime = "20260101120000"
        })
        // two friend requests, one not yet seen and one seen, neither answered
        listOf("u-3" to 0, "u-4" to 1).forEach { (from, read) ->
            MyApp.chatDB!!.friendRegistDao().addFriendRegist(FriendRegist("u-1", from, null, null, "hi", "", "2026010112000$read", true, read))
        }
        MyApp.chatDB!!.close()
        // The database is closed and cleared, so the next initChatDB opens the altered file
        // afresh.
        MyApp.chatDB = null
        // turn the file into a version-8 database: without what Migration8_9 to Migration15_16 add
        val file = RuntimeEnvironment.getApplication().getDatabasePath("chatdb_u-1")
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("DROP TABLE t_unReadMsgUser")
            it.execSQL("ALTER TABLE t_msgNotifySetting DROP COLUMN groupDisable")
            it.execSQL("ALTER TABLE t_friendRegist DROP COLUMN operatState")
            listOf("audioText", "quote", "majorDeptName", "atguid", "majorDeptName2").forEach { column ->
                it.execSQL("ALTER TABLE t_Message DROP COLUMN $column")
            }
            // Setting the user version to 8 makes Room run every migration from 8 onward when the
            // file is opened again.
            it.version = 8
        }

        val db = MyApp.initChatDB()!!
        val message = db.chatDao().getChatMessageById("m1")!!
        assertEquals("hello", message.message)
        // A migration adds this column back, and it reads as null for the old row.
        assertEquals(null, message.majorDeptName2)
        val session = db.chatDao().getSessionRecord("u-2", "u-1")!!
        assertEquals("hello", session.message)
        // addChatMessage also wrote a session row, and a msgType of 2 is what the test expects
        // there.
        assertEquals(2, session.msgType)
        val requests = db.friendRegistDao().getFriendRegist("u-1")
        // The two time strings differ only in a last digit equal to the read flag; u-4's ends in 1
        // and comes first.
        assertEquals(listOf("u-4" to 1, "u-3" to 0), requests.map { it.friendUid to it.isRead })
        // The re-added operatState column is 0 in both rows.
        assertEquals(listOf(0, 0), requests.map { it.operatState })
        assertEquals(16, db.openHelper.readableDatabase.version)
    }.get().let { }
}
