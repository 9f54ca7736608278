package com.zenvatro.kschat

import java.io.Serializable

/**
 * 通知处理网络状态
 */

data class NetworkEvent(val networkState:Int): Serializable
