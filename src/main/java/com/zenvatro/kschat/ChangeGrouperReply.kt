package com.zenvatro.kschat

import java.io.Serializable

//监听返回消息
data class ChangeGrouperReply(val flag: Boolean, val groupUid:String?, val receiveUid:String?) : Serializable
