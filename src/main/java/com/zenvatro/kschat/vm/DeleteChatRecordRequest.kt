/*
 * Deletes chat records via requestMain, passing "group" or "friend" as the record type.
 */
package com.zenvatro.kschat.vm

suspend  fun deleteChatRecordRequest(viewModel: ChatViewModel,friendId:String,isGroup:Boolean,uid:String) =
     viewModel.requestMain.deleteChatRecord(
            friendId,uid,if(isGroup) "group" else "friend"
    )
