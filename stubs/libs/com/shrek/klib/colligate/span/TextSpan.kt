// Stand-in for the shrek klib span helpers: styled, clickable text built from segments and shown in a TextView.
package com.shrek.klib.colligate.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

/**
 * A run of text with its styles. The styles set on a TextSpan cover all of its text; `+` joins
 * runs into a new TextSpan and keeps each run's own styles.
 */
class TextSpan(text: CharSequence) {

    internal val builder = SpannableStringBuilder(text)

    operator fun plus(other: TextSpan): TextSpan = TextSpan(SpannableStringBuilder(builder).append(other.builder))

    operator fun plus(text: String): TextSpan = TextSpan(SpannableStringBuilder(builder).append(text))

    /**
     * Makes the text clickable: drawState styles the link's paint (after the default link style),
     * onClick gets the clicked view.
     */
    fun click(drawState: (TextPaint.() -> Unit)? = null, onClick: (View) -> Unit) {
        // Named apart from ClickableSpan.onClick, which would shadow the parameter inside the object.
        val clickAction = onClick
        span(object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickAction(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                drawState?.invoke(ds)
            }
        })
    }

    fun foregroundColor(color: Int) {
        span(ForegroundColorSpan(color))
    }

    fun backgroundColor(color: Int) {
        span(BackgroundColorSpan(color))
    }

    private fun span(what: Any) {
        builder.setSpan(what, 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/** A TextSpan of text, styled by init. */
fun style(text: String, init: TextSpan.() -> Unit): TextSpan = TextSpan(text).apply(init)

/** Shows the span, with clickable parts reacting to taps. */
fun TextView.setText(span: TextSpan) {
    text = span.builder
    movementMethod = LinkMovementMethod.getInstance()
}
