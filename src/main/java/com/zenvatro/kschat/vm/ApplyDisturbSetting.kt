/*
 * Applies a chat's do-not-disturb flag in three places (the socket server, the remote service and
 * the local notify-setting row), and reads it back for notification checks.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.requestCommonService
import com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting

import kotlinx.coroutines.CoroutineScope

/**
 * 应用消息免打扰
 */
suspend fun applyDisturbSetting(scope: CoroutineScope, model: ChatViewModel, uid: String, isGroup: Boolean, sessionKey: String, isDisturbed: Int) {
    // Only a value of 1 mutes; the socket call sends a boolean, while the other two keep the int.
    if (isGroup) {
        MyApp.chatServer?.sendDisturbGroup(sessionKey, isDisturbed == 1)
    } else {
        MyApp.chatServer?.sendDisturbPerson(sessionKey, isDisturbed == 1)
    }

    scope.requestCommonService {
        model.requestMain.setChatDisturb(sessionKey, uid, isDisturbed, if (isGroup) "group" else "friend")
    }

    // Without a stored row, a new one starts with top time 0 for this user.
    val setting = MyApp.chatDB?.msgNotifySettingDao()?.getMsgNotifySetting(sessionKey)
        ?: MsgNotifySetting(setTopTime = 0L, disturb = isDisturbed, chaterId = sessionKey, userId = uid)
    setting.disturb = isDisturbed

    MyApp.chatDB?.msgNotifySettingDao()?.updateMsgNotifySetting(setting)
}

/** A chat switched to do-not-disturb (disturb == 1) raises no notification. Reads the database. */
fun isChatMuted(chaterId: String?) =
    chaterId != null && MyApp.chatDB?.msgNotifySettingDao()?.getMsgNotifySetting(chaterId)?.disturb == 1
