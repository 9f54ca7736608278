package com.zenvatro.kschat.socket.orm

import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.UserInfo
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ChatDBTest {
    @Test
    fun theUsersDatabaseMigratesFromAnOldVersionAndReadsBackThroughTheDaos() = Executors.newSingleThreadExecutor().submit {
        // the app reaches its database off the main thread, as Room demands
        MyApp.userInfo = Gson().fromJson("""{"uid":"u-1"}""", UserInfo::class.java)
        MyApp.initChatDB()!!
        MyApp.addChatMessage(ChatMessage().apply {
            id = "m1"; chaterId = "u-2"; sendUserId = "u-2"; userId = "u-1"; sessionName = "Li"
            message = "hello"; messageType = 0; receiveTime = "20260101120000"
        })
        MyApp.chatDB!!.close()
        MyApp.chatDB = null
        // turn the file into a version-15 database: without the column that Migration15_16 adds
        val file = RuntimeEnvironment.getApplication().getDatabasePath("chatdb_u-1")
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("ALTER TABLE t_Message DROP COLUMN majorDeptName2")
            it.version = 15
        }

        val db = MyApp.initChatDB()!!
        val message = db.chatDao().getChatMessageById("m1")!!
        assertEquals("hello", message.message)
        assertEquals(null, message.majorDeptName2)
        val session = db.chatDao().getSessionRecord("u-2", "u-1")!!
        assertEquals("hello", session.message)
        assertEquals(2, session.msgType)
        assertEquals(16, db.openHelper.readableDatabase.version)
    }.get().let { }
}
