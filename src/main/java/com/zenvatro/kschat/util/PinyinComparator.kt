/*
 * Sorts friends into index order. Letters are compared as strings, and "#" and null share one
 * bucket placed last, so B, null, A sorts to A, B, null.
 */
package com.zenvatro.kschat.util

import com.zenvatro.kschat.FriendInfo

/**
 * Orders friends by sortLetters, A to Z, with "#" (and a missing letter) after every letter.
 */
class PinyinComparator : Comparator<FriendInfo> {
    override fun compare(o1: FriendInfo, o2: FriendInfo): Int {
        val letter1 = o1.sortLetters ?: "#"
        val letter2 = o2.sortLetters ?: "#"
        return when {
            letter1 == letter2 -> 0
            letter1 == "#" -> 1
            letter2 == "#" -> -1
            else -> letter1.compareTo(letter2)
        }
    }
}
