/*
 * Styles a span of chat-record text: tapping it passes the message's text to the adapter's re-edit
 * callback, and the span is drawn in the dark blue colour resource.
 */
package com.zenvatro.kschat.adapter

import com.zenvatro.kschat.R
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.shrek.klib.colligate.span.TextSpan

internal class ChatRecordSpanStyler(
    private val adapter: ChatRecordAdapter,
    private val source: ChatMessage
) : Function1<TextSpan, Unit> {
    override fun invoke(textSpan: TextSpan) {

        textSpan.click {
            // When onCallBackReEdit is null, the tap does nothing.
            adapter.onCallBackReEdit?.invoke(source.message)
        }

        textSpan.foregroundColor(
            adapter.ctx.getResColor(R.color.blue_dark)
        )
    }
}
