package com.zenvatro.kschat

import java.io.Serializable

/**
 * 客户端推送标识注册
 * */
data class RegistPushTokenInfo(
    val pushToken: String?  // 推送标识
) : Serializable
