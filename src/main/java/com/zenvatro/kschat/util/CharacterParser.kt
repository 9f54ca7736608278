package com.zenvatro.kschat.util

import java.nio.charset.Charset

/**
 * Turns names into the first letters of their pinyin, for sorting contacts: "张三" gives "zs",
 * Latin letters stay as they are ("Tom" gives "Tom"), anything else becomes "#".
 *
 * The level-1 Chinese characters of GB2312 (area 16 to 55) are ordered by pinyin, so the first
 * letter follows from the code: each letter starts at the area/position code in [letterStarts].
 * Level-2 characters (area 56 and up) are ordered by radical and give "#", as do characters that
 * GB2312 does not have.
 */
class CharacterParser private constructor() {

    companion object {
        private val instance = CharacterParser()

        fun getInstance(): CharacterParser = instance

        private val gb2312: Charset = Charset.forName("GB2312")

        // Area/position codes (area * 100 + position) where each first letter starts. I, U and V
        // start no syllable, so they are missing.
        private val letterStarts = intArrayOf(
            1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
            3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249
        )
        private val letters = charArrayOf(
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'
        )
        // The last level-1 character is at area 55, position 89.
        private const val LEVEL1_END = 5589
    }

    /**
     * The spelling of [chs], one letter per character.
     */
    fun getSelling(chs: String): String {
        val builder = StringBuilder()
        for (ch in chs) {
            builder.append(firstLetter(ch))
        }
        return builder.toString()
    }

    private fun firstLetter(ch: Char): Char {
        if (ch in 'a'..'z' || ch in 'A'..'Z') return ch
        val bytes = ch.toString().toByteArray(gb2312)
        if (bytes.size != 2) return '#'
        // GB2312 stores area and position as bytes 0xA0 + n.
        val area = (bytes[0].toInt() and 0xff) - 0xA0
        val position = (bytes[1].toInt() and 0xff) - 0xA0
        val code = area * 100 + position
        if (code < letterStarts[0] || code > LEVEL1_END) return '#'
        var index = letterStarts.size - 1
        while (code < letterStarts[index]) {
            index--
        }
        return letters[index]
    }
}
