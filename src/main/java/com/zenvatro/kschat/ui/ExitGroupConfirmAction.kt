/*
 * On confirm, builds a request describing the current user leaving the group. The base TCP map
 * gets groupUid, type 1, a one-entry user list and a leave message. That message is first sent as
 * a notify message, then the whole map goes to addGroupUsers on the chat server.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.baseTcpMap
import com.zenvatro.kschat.bothAllNotNull

class ExitGroupConfirmAction(
    private val parent: ExitGroupDialogAction
) : ()->Unit {
    override fun invoke() {
        bothAllNotNull(
                MyApp.userInfo?.uid,
                MyApp.userInfo?.name,
                { uid, name ->
                    val map = parent.activity.baseTcpMap()
                    // The group uid here comes from friendInfo.uid, and a missing value throws
                    // before anything is sent.
                    val groupUid = parent.activity.friendInfo?.uid ?: throw NullPointerException()
                    map["groupUid"] = groupUid
                    map["type"] = 1
                    val userList = arrayListOf<Any>()
                    val user = mutableMapOf<String, Any>()
                    user["userUid"] = uid
                    user["userName"] = name
                    // A missing picture is sent as an empty string.
                    user["userPic"] = MyApp.userInfo?.userPic ?: ""
                    userList.add(user)
                    map["userList"] = userList
                    map["msg"] = "${name}退出了群聊"
                    parent.activity.sendNotifyMsg(map["msg"].toString())
                    MyApp.chatServer?.addGroupUsers(map)
                }
        )
    }
}
