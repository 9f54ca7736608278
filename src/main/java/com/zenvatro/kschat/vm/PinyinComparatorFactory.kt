package com.zenvatro.kschat.vm

import com.zenvatro.kschat.util.PinyinComparator

/**
 * Each call builds a separate PinyinComparator, so no instance is shared between callers.
 */
internal object PinyinComparatorFactory : () -> PinyinComparator {
    override fun invoke(): PinyinComparator {
        return PinyinComparator()
    }
}
