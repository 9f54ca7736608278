package com.zenvatro.kschat.ui

import com.zenvatro.kschat.GroupDetailUser

// Sorts group owners ahead of other members.
class OwnerFirstComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // The operands are swapped so that true sorts first: owner o1 against non-owner o2 gives a
        // negative result. A null owner counts as a non-owner.
        return compareValues(
            (o2 as GroupDetailUser).owner == true,
            (o1 as GroupDetailUser).owner == true
        )
    }
}
