/*
 * Mutable Serializable record of a guid, sender and friend strings and a message; only guid and
 * sendUid are non-nullable.
 */
package com.zenvatro.kschat

import java.io.Serializable

/**
 * isOperatored defaults to false, so callers may omit it; equality compares all twelve properties,
 * which can change after creation.
 */
data class AddFriendData (var guid: String,
                          var sendname:String?,
                          var sendUid:String,
                          var sendnc:String?,
                          var rectime:String?,
                          var userPic:String?,
                          var friendUid:String?,
                          var friendUserName:String?,
                          var friendPic:String?,
                          var msg:String?,
                          var remarkName:String?,
                          var isOperatored:Boolean=false):Serializable
