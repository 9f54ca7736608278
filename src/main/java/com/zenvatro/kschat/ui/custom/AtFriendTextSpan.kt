/*
 * Span that tags text with a shown name and a user id; both overrides are empty, so it changes
 * neither drawing nor measuring.
 */
package com.zenvatro.kschat.ui.custom

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class AtFriendTextSpan(val showName:String,val userId:String): MetricAffectingSpan() {

    override fun updateDrawState(tp: TextPaint) {
    }

    override fun updateMeasureState(textPaint: TextPaint) {
    }

    class UnSpan(var start:Int,var end:Int,var resultText:String)
}
