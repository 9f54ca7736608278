/*
 * LinearLayout that turns a held touch into press-to-talk callbacks. It calls start on down, flips
 * a cancel-ready flag as the finger leaves or re-enters the view, and calls end with that flag on
 * up or cancel. Only one listener is kept, and setting a new one replaces the old one.
 */
package com.zenvatro.kschat.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/**
 * 按住说话的布局：按下开始，手指移出布局表示准备取消，松开结束。
 */
class PressVoiceLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnPressStateListener {
        /** 按下时 */
        fun onPressStart()

        /** 移动时，readyCancel 为 true 表示手指已移出布局，松开就取消 */
        fun onPressChange(readyCancel: Boolean)

        /** 松开时，readyCancel 为 true 表示这次按压被取消 */
        fun onPressEnd(readyCancel: Boolean)
    }

    private var onPressStateListener: OnPressStateListener? = null
    /**
     * Reset on each down, so a new press never inherits the cancel state of the previous press.
     */
    private var readyCancel = false

    fun setOnPressStateListener(listener: OnPressStateListener) {
        onPressStateListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The list or pager around must not take the gesture away while it is held.
                parent?.requestDisallowInterceptTouchEvent(true)
                isPressed = true
                readyCancel = false
                onPressStateListener?.onPressStart()
            }
            MotionEvent.ACTION_MOVE -> {
                // Event coordinates are relative to this view, so any point outside 0..width or
                // 0..height counts as outside.
                val out = event.x < 0 || event.y < 0 || event.x > width || event.y > height
                // Only a change is reported, not every move.
                if (out != readyCancel) {
                    readyCancel = out
                    onPressStateListener?.onPressChange(readyCancel)
                }
            }
            MotionEvent.ACTION_UP -> {
                isPressed = false
                onPressStateListener?.onPressEnd(readyCancel)
            }
            // A gesture taken away by the system counts as cancelled.
            MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                readyCancel = true
                onPressStateListener?.onPressEnd(true)
            }
        }
        // Returning true for every action, including down, is what makes the later move, up and
        // cancel events reach this view.
        return true
    }
}
