package com.zenvatro.kschat.socket.dto

/**
 * A mutable socket message payload. msgType defaults to 0, guid to an empty string and every other
 * field to null, and subclasses may override msg.
 */
open class BaseSocketDto {
    var msgType: Int = 0

    open var msg:String? = null

    var atguid:String? = null
    var groupName:String? = null
    var groupPic:String? = null
    var majorDeptName:String? = null
    var majorDeptName2:String? = null

    var sendUid:String? = null
    var receiveUid:String? = null
    var rectime:String? = null
    var sendPic:String? = null
    var quote:String? = null
    var receivePic:String? = null
    var sendname:String? = null
    var groupUid:String? = null
    var receiveName:String? = null
    var guid:String = ""
    var sendnc:String? = null
}
