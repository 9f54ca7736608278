/*
 * Holds the Int codes 0 to 2 for collect categories: voice, picture or video, and file.
 */
package com.zenvatro.kschat

class CollectMsgType {
    companion object{
        const val COLLECT_TYPE_RECORD = 0 //语音
        const val COLLECT_TYPE_PIC_VIDEO = 1 //图片或视频
        const val COLLECT_TYPE_FILE = 2 //文件
    }
}
