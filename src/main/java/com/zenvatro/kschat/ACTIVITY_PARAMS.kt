/*
 * Holds string constants whose values equal their own names, kept in a companion object so they
 * are read without an instance.
 */
package com.zenvatro.kschat

class ACTIVITY_PARAMS {
    companion object{
        /**
         * Being const, each is inlined at compile time wherever it is read.
         */
        const val DEPARTS_CHOOSE_SELECTUSERS="DEPARTS_CHOOSE_SELECTUSERS"
        const val DEPARTS_CHOOSE_DISABLE_SELECTUSERS="DEPARTS_CHOOSE_DISABLE_SELECTUSERS"
        const val DEPARTS_CHOOSE_MODE="DEPARTS_CHOOSE_MODE"
        const val VALI_FRIEND_INFO="VALI_FRIEND_INFO"
        const val GROUP_SORT_GUIDS="GROUP_SORT_GUIDS"
    }
}
