/*
 * Groups string tag constants, each equal to its own name, read as EventMessageType.NAME.
 */
package com.zenvatro.kschat

class EventMessageType {

    /**
     * Each const val is inlined where it is used at compile time, so changing a string needs every
     * user recompiled.
     */
    companion object {
        const val LOGIN_OTHER_NET_NEED_RELOGIN = "LOGIN_OTHER_NET_NEED_RELOGIN"
        const val SEARCH_ADD_FRIEND = "SEARCH_ADD_FRIEND"
        const val SEND_TCP_HEART = "SEND_TCP_HEART"
        const val INDEX_MENU_EVENT = "INDEX_MENU_EVENT"
        const val JUMP_CHAT_ACTIVITY = "JUMP_CHAT_ACTIVITY"
        const val CLOSE_CHAT_ACTIVITY = "CLOSE_CHAT_ACTIVITY"
        const val CHAT_CLEAR_CHAT_RECORD = "CHAT_CLEAR_CHAT_RECORD"
        const val TCP_DISSCONNECT_NOT_RECONNECT = "TCP_DISSCONNECT_NOT_RECONNECT"
        const val INDEX_REFRESH_PERSONAL_INFO = "INDEX_REFRESH_PERSONAL_INFO"
    }

}
