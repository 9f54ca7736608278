package com.zenvatro.kschat.socket.orm.entity

import com.zenvatro.kschat.socket.orm.SessionRecordPojo

/**
 * A chat session as listed by ChatDao.getSessionMessage.
 */
typealias ChatSession = SessionRecordPojo
