/*
 * Lists the long-press actions on the chat page, each pairing a display label with an icon
 * resource; declaration order sets each constant's ordinal.
 */
package com.zenvatro.kschat.ui.custom

import com.zenvatro.kschat.R

/**
 * 聊天页面长按事件集合
 */
enum class ChatMoreMenuBtn(val title: String, val resId: Int) {
    DELETE_MSG("删除",R.mipmap.icon_chat_pop_delete),
    CALLBACK_MSG("撤回",R.mipmap.icon_chat_pop_callback),
    COLLECT_MSG("收藏",R.mipmap.icon_chat_pop_collect),
    COPY_MSG("复制",R.mipmap.icon_chat_pop_copy),
    MUTIL_CHECK("多选",R.mipmap.icon_chat_pop_muticheck),
    TRANSFER_SEND("转发",R.mipmap.icon_chat_pop_transfer),
    AUDIO_TO_TEXT("转文字",R.mipmap.icon_chat_pop_converttext),
    QUOTE("引用",R.mipmap.icon_chat_pop_quote),
}
