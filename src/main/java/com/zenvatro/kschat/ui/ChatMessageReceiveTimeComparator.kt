/*
 * Orders items by ChatMessage receiveTime, with null times first; any item that is not a
 * ChatMessage throws ClassCastException.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.socket.orm.entity.ChatMessage

class ChatMessageReceiveTimeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as ChatMessage).receiveTime, (o2 as ChatMessage).receiveTime)
    }
}
