package com.zenvatro.kschat

import java.io.Serializable

/**
 * 收藏列表 一条消息
 */
data class CollectItemData(val uid: String?, val create_user: String?,val fromUId: String?,val fromName: String? ,val type: Int, val createTime: String?,val likeList: List<CollectChatMessage>?) : Serializable
