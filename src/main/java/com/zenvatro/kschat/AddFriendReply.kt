/*
 * Immutable Serializable reply record in which only guid is non-nullable.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class AddFriendReply(val msg:String?,val flag:Boolean?,val guid:String,val sendUid:String?,val friendUid:String?):Serializable{
}
