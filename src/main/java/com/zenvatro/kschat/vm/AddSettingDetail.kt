/*
 * Saves a setting detail through the setting DAO; skipped when chatDB or its DAO is null.
 */
package com.zenvatro.kschat.vm

import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.socket.orm.entity.SettingDetail

/**
 * 增加设置详情
 */
suspend fun addSettingDetailWork(settingDetail: SettingDetail) {
    MyApp.chatDB?.settingDetailDao()?.addSettingDetail(settingDetail)
}
