/*
 * Holds a node URL and node id, both nullable, as Serializable.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class SocketIpInfo(val nodeUrl: String?, val nodeId: String?) : Serializable
