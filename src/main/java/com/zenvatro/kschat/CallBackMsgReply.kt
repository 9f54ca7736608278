/*
 * Serializable reply pairing a message guid with an optional last-message guid.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class CallBackMsgReply(val lastMessageGUid: String?,val guid : String) : Serializable
