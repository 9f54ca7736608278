/*
 * Holds a nullable guid and ftpName as one Serializable value pair.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class UploadChatMsgEvent(
    val guid: String?,val ftpName:String?
) : Serializable
