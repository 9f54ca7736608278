/*
 * A plain holder of session-record fields with a custom ordering. compareTo ranks records by sort,
 * then by cnt, then by timeMillis. timeMillis is parsed lazily from receiveTime, so comparing two
 * records fills it on both. toString prints only some of the fields.
 */
package com.zenvatro.kschat.socket.orm

class SessionRecordPojo {
    var id = ""
    var sessionName: String? = null
    var receiveTime: String? = null
    var message: String? = null
    var lastUserName: String? = null
    var lastMessage: String? = null
    var msgType = 0
    var lastMessageType: Int? = 0
    var userId = ""
    var cnt = 0
    var headPic: String? = null
    var extendObjJson: String? = null
    var atMsgCnt: Int? = 0
    var sort = 0
    var setTopTime: Long = 0
    var attObject: Any? = null
    var disturb = 0
    var timeMillis: Long = 0
        get() {
            // A value of 0 means not yet parsed. The first read converts receiveTime, which must
            // then be a non-null numeric string, or the conversion throws.
            if (field == 0L) {
                field = receiveTime!!.toLong()
            }
            return field
        }
        private set

    override fun toString(): String {
        return "SessionRecord{" +
                "id='" + id + '\'' +
                ", sessionName='" + sessionName + '\'' +
                ", receiveTime='" + receiveTime + '\'' +
                ", message='" + message + '\'' +
                ", msgType=" + msgType +
                ", userId='" + userId + '\'' +
                ", cnt=" + cnt +
                '}'
    }

    /**
     * A lower sort value goes after. Otherwise a higher cnt comes first, then the newer
     * timeMillis. Equal times return 0.
     */
    fun compareTo(another: Any): Int {
        // another must be a SessionRecordPojo, or the cast throws ClassCastException.
        val anotherRecord = another as SessionRecordPojo
        // Example: a record with sort 3 compared against one with sort 1 returns -1, so the sort 3
        // record comes first.
        if (sort != anotherRecord.sort) {
            return if (sort < anotherRecord.sort) 1 else -1
        }
        if (cnt != anotherRecord.cnt) {
            return if (cnt >= anotherRecord.cnt) -1 else 1
        } else if (timeMillis != anotherRecord.timeMillis) {
            return if (timeMillis > anotherRecord.timeMillis) -1 else 1
        }
        return 0
    }

    companion object {
        const val TYPE_PERSONAL = 2 // 1 群聊 2 单聊
        const val TYPE_GROUP = 1 // 1 群聊 2 单聊
    }
}
