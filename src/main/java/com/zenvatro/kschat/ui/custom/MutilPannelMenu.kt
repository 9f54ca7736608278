/*
 * Menu entries for the multi-message panel, each with its button title.
 */
package com.zenvatro.kschat.ui.custom

enum class MutilPannelMenu(val title: String) {
    MUTIL_PANNEL_MENU_COLLECT("收藏"),
    MUTIL_PANNEL_MENU_DELETE("删除"),
    MUTIL_PANEL_MENU_TRANSFER("转发")
}
