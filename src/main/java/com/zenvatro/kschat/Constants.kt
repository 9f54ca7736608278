/*
 * Collects app-wide constants: the system notification's id and channel fields, the token refresh
 * interval in milliseconds, and four page addresses built on BuildConfig.BasePageUrl.
 */
package com.zenvatro.kschat

/**
 * The token refresh time is two days in milliseconds: 2*24*60*60*1000 = 172800000. Because it is
 * an Int, anything over 24 days would overflow.
 */
class Constants{
    /**
     * The const vals are inlined where used; the page vals are plain vals, computed once when the
     * companion is first loaded.
     */
    companion object{
        //系统消息通知 id
        const val CONTANT_NOTICATION_MSG_NOTIFY_ID = 10000
        //系统消息通知频道 id
        const val CONTANT_NOTICATION_CHANNE_ID = "jk_push_channel_01"
        //系统消息通知频道 name
        const val CONTANT_NOTICATION_CHANNE_NAME = "消息推送"
        //系统消息通知频道 description
        const val CONTANT_NOTICATION_CHANNE_DESCIRB = "聊天时的推送内容"
        //token 过期时间
        const val CONTANT_TOKEN_REFRESHTIME = 2 * 24 * 60 * 60 * 1000

        /**
         * 统一链接
         */
        //用户协议
        val CONTANT_AGREEMENT_PAGE = BuildConfig.BasePageUrl + "/agreement/"
        //隐私政策
        val CONTANT_PRIVATE_PAGE = BuildConfig.BasePageUrl + "/private/"
        //关于我们
        val CONTANT_ABOUT_PAGE = BuildConfig.BasePageUrl + "/about/"
        //更新日志
        val CONTANT_UPDATE_PAGE = BuildConfig.BasePageUrl + "/blog/"
    }
}
