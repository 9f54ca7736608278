package com.zenvatro.kschat.socket

import java.io.Serializable

/**
 * Posted after the login command (2) succeeds; state 1 means logged in on the socket.
 */
data class ChatLoginSuccessEvent(val state: Int) : Serializable
