/*
 * Stores a session's name locally; does nothing while the chat database is null.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp

fun saveSessionName(uid: String, sessionKey: String, sessionName: String) {
    MyApp.chatDB?.chatDao()?.setNameSessionRecord(sessionKey, uid, sessionName)
}
