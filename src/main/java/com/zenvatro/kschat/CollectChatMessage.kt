package com.zenvatro.kschat

import java.io.Serializable

/**
 * 收藏列表 item
 */
data class CollectChatMessage(val msgType: String, val userId: String?,
                              val message: String?, val thumImage: String?,
                              val imageScale: String?, val rectime: String?, val lonLat: String?, val filesize: String?,val name: String?,val pic: String?,val url: String?) : Serializable
