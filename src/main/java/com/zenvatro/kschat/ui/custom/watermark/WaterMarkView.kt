package com.zenvatro.kschat.ui.custom.watermark

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Overlay that repeats one line of text across the whole view, rotated, in faint grey.
 */
class WaterMarkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var text: String = ""
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#1A000000")
        textSize = 14 * context.resources.displayMetrics.scaledDensity
    }

    fun setText(text: String) {
        this.text = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (text.isEmpty()) {
            return
        }
        val textWidth = paint.measureText(text)
        val stepX = textWidth + paint.textSize * 4
        val stepY = paint.textSize * 6
        // The canvas is turned around the centre; drawing over the diagonal's length on every side
        // keeps the corners covered after the turn.
        val diagonal = Math.hypot(width.toDouble(), height.toDouble()).toFloat()
        canvas.save()
        canvas.rotate(-30f, width / 2f, height / 2f)
        var row = 0
        var y = height / 2f - diagonal / 2
        while (y < height / 2f + diagonal / 2) {
            // Every other row is shifted by half a step so the text forms a staggered grid.
            var x = width / 2f - diagonal / 2 - (if (row % 2 == 0) 0f else stepX / 2)
            while (x < width / 2f + diagonal / 2) {
                canvas.drawText(text, x, y, paint)
                x += stepX
            }
            y += stepY
            row++
        }
        canvas.restore()
    }
}
