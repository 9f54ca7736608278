/*
 * Holds the fields of an add-friend reply as a Serializable value, with equals, hashCode and copy
 * generated from all eleven constructor fields.
 */
package com.zenvatro.kschat

import java.io.Serializable

/**
 * All fields are var; only guid and agree reject null.
 */
data class ReplyAddFriendData(var guid: String,
                              var sendname: String?,
                              var sendUid: String?,
                              var sendnc: String?,
                              var rectime: String?,
                              var userPic: String?,
                              var friendUid: String?,
                              var friendUserName: String?,
                              var friendPic: String?,
                              var msg: String?,
                              var agree: Boolean):Serializable
