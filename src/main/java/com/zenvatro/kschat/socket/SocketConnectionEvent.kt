package com.zenvatro.kschat.socket

import java.io.Serializable

/**
 * Socket state posted on EventBus: 1 connected, 2 disconnected. Callers create it empty and then
 * set state.
 */
data class SocketConnectionEvent(var state: Int = 0) : Serializable
