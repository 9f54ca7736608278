/*
 * Holds a quoted message's fields, and showContent derives its one-line preview.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class QuoteInfo(
    val msgType: Int,
    val msg: String?,
    val url: String?,
    val msgguid: String?,
    val nickname: String?,
    val voicelength: String?,
    val videothum: String?,
    val latlon: String?
) : Serializable {

    val showContent: String get() {
        val showContent =
            nickname + "：" + if (msgType != MessageType.MESSAGE_TYPE_TEXT) MessageType.getTypeDesc(msgType) else msg
        return showContent
    }
}
