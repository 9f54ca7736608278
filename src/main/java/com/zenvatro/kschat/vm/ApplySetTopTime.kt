/*
 * Records a chat's top time in its local notify-setting row, creating one if absent.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting

fun applySetTopTime(sessionKey: String, sessionName: String, time: Long) {
    // A new row has disturb off and holds sessionName as its userId.
    val setting = MyApp.chatDB?.msgNotifySettingDao()?.getMsgNotifySetting(sessionKey) ?:
    MsgNotifySetting(setTopTime = time, disturb = 0, chaterId = sessionKey, userId = sessionName)

    setting.setTopTime = time

    MyApp.chatDB?.msgNotifySettingDao()?.updateMsgNotifySetting(setting)
}
