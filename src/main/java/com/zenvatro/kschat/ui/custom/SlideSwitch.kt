package com.zenvatro.kschat.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.zenvatro.kschat.ui.CheckboxSlideListener

/**
 * 开关控件：圆角轨道加圆形滑块，点击切换开/关。
 */
class SlideSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    interface SlideListener {
        fun open()
        fun close()
    }

    private var isOpen = false
    private var slideListener: SlideListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val openColor = Color.parseColor("#4CD964")
    private val closeColor = Color.parseColor("#DDDDDD")

    /**
     * Sets the shown state only. The listener is not called, so a stored value can be shown
     * without reporting a change.
     */
    fun setState(isOpen: Boolean) {
        this.isOpen = isOpen
        invalidate()
    }

    fun setSlideListener(listener: SlideListener) {
        slideListener = listener
    }

    /**
     * Lambda form: open gives true, close gives false.
     */
    fun setSlideListener(onCheckedChange: (Boolean) -> Unit) {
        slideListener = CheckboxSlideListener(onCheckedChange)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        val width = resolveSize((50 * density).toInt(), widthMeasureSpec)
        val height = resolveSize((30 * density).toInt(), heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        // The track keeps a 5:3 shape inside the view and is centred in it.
        val trackH = Math.min(h.toFloat(), w * 0.6f)
        val trackW = trackH / 0.6f
        val left = paddingLeft + (w - trackW) / 2
        val top = paddingTop + (h - trackH) / 2
        rect.set(left, top, left + trackW, top + trackH)
        paint.color = if (isOpen) openColor else closeColor
        canvas.drawRoundRect(rect, trackH / 2, trackH / 2, paint)

        val radius = trackH / 2 - trackH * 0.06f
        val cx = if (isOpen) rect.right - trackH / 2 else rect.left + trackH / 2
        paint.color = Color.WHITE
        canvas.drawCircle(cx, rect.centerY(), radius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                performClick()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * A tap (or a click from code) flips the state and reports it: open() when it turns on,
     * close() when it turns off.
     */
    override fun performClick(): Boolean {
        isOpen = !isOpen
        invalidate()
        if (isOpen) {
            slideListener?.open()
        } else {
            slideListener?.close()
        }
        return super.performClick()
    }
}
