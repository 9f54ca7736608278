package com.zenvatro.kschat

import java.io.Serializable

/**
 * 聊天对象更多按钮 的 点击情况
 */
data class ChatItemClick(val resId: Int, val title: String) : Serializable
