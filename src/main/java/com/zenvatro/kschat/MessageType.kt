/*
 * Defines the integer message-type codes as constants and turns a code into a bracketed label.
 * Callers pass a type code, possibly null, to getTypeDesc and get back the matching label string.
 */
package com.zenvatro.kschat

/**
 *
 * Description : kschat
 */
class MessageType {

    companion object {
        /**
         * 文字消息
         */
        const val MESSAGE_TYPE_TEXT = 0

        /**
         * 图片
         */
        const val MESSAGE_TYPE_IMAGE = 1

        /**
         * 声音
         */
        const val MESSAGE_TYPE_AUDIO = 2

        /**
         * 视频
         */
        const val MESSAGE_TYPE_VIDEO = 3

        /**
         * 位置
         */
        const val MESSAGE_TYPE_LOCATION = 4

        /**
         * 文件
         */
        const val MESSAGE_TYPE_FILE = 5

        /**
         * 系统消息
         */
        const val MESSAGE_TYPE_SYSTEM = 6

        /**
         * 聊天记录
         */
        const val MESSAGE_TYPE_CHATRECORD = 7

        /**
         * callback
         */
        const val MESSAGE_TYPE_CALLBACK = 999

        /**
         * 消息类型说明
         */
        fun getTypeDesc(messageType: Int?): String {
            var typeDesc = ""
            // Text (0), callback (999), null and any other unlisted code match no branch and keep
            // the default set above. For example, 1 yields the image label and 7 yields the
            // chat-record label.
            when (messageType) {
                MESSAGE_TYPE_IMAGE -> typeDesc = "[图片]"
                MESSAGE_TYPE_AUDIO -> typeDesc = "[语音]"
                MESSAGE_TYPE_LOCATION -> typeDesc = "[位置]"
                MESSAGE_TYPE_FILE -> typeDesc = "[文件]"
                MESSAGE_TYPE_VIDEO -> typeDesc = "[视频]"
                MESSAGE_TYPE_SYSTEM -> typeDesc = "[系统消息]"
                MESSAGE_TYPE_CHATRECORD -> typeDesc = "[聊天记录]"
            }
            return typeDesc
        }
    }

}
