/*
 * Turns the HTML that Html.toHtml writes for chat input into one string without paragraph tags,
 * using two precompiled patterns applied in a fixed order.
 */
package com.zenvatro.kschat.util

/**
 * Regular-expression helpers for message text.
 */
object RegexUtil {

    /**
     * This pattern must run first. Stripping the tags first would leave two paragraphs joined only
     * by whitespace, and the break would be lost.
     */
    private val paragraphBreak = Regex("</p>\\s*<p[^>]*>")
    private val paragraphTag = Regex("</?p[^>]*>")

    /**
     * Strips the paragraph tags that Html.toHtml wraps the text in, so Html.fromHtml does not add
     * line breaks after it: `<p dir="ltr">hi<img src="12"></p>\n` gives `hi<img src="12">`. A break
     * between two paragraphs becomes `<br><br>`; other tags stay.
     */
    fun filterHtml(html: String): String =
        html.trimEnd('\n').replace(paragraphBreak, "<br><br>").replace(paragraphTag, "")
}
