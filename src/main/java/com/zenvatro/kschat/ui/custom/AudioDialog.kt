/*
 * Dialog shown while a voice message is being recorded. It is built in code: a translucent rounded
 * panel holding an icon, a horizontal volume bar and a line of tip text. initState and
 * setCancelState switch between the recording look and the about-to-cancel look, and they can be
 * called back and forth during one recording. setVolum maps a decibel level onto the bar.
 */
package com.zenvatro.kschat.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 录音提示框：显示录音音量，以及上滑取消的提示。视图在代码中构建。
 */
class AudioDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private val iconView: ImageView
    private val volumeView: ProgressBar
    private val tipView: TextView

    init {
        // All sizes are given in dp and multiplied by density. For example, at a density of 3 the
        // 16 dp padding becomes 48 px and the panel is at least 450 px on each side.
        val density = context.resources.displayMetrics.density
        val padding = (16 * density).toInt()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            minimumWidth = (150 * density).toInt()
            minimumHeight = (150 * density).toInt()
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#99000000"))
                cornerRadius = 10 * density
            }
        }
        iconView = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams((60 * density).toInt(), (60 * density).toInt())
        }
        // The horizontal style is needed for a bar that shows progress; the default ProgressBar
        // style is a spinner that ignores the progress value.
        volumeView = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            layoutParams = LinearLayout.LayoutParams((100 * density).toInt(), (6 * density).toInt()).apply {
                topMargin = (10 * density).toInt()
            }
        }
        tipView = TextView(context).apply {
            textSize = 13f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding((6 * density).toInt(), (3 * density).toInt(), (6 * density).toInt(), (3 * density).toInt())
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = (10 * density).toInt()
            }
        }
        layout.addView(iconView)
        layout.addView(volumeView)
        layout.addView(tipView)
        setContentView(layout)
        // A touch outside the panel does not dismiss the dialog while recording is under way.
        setCanceledOnTouchOutside(false)
        // Starts in the recording state, so showing the dialog the first time needs no extra call.
        initState()
    }

    /**
     * 正常录音状态：麦克风、音量条和上滑取消的提示。
     */
    fun initState() {
        iconView.setImageResource(android.R.drawable.ic_btn_speak_now)
        volumeView.visibility = View.VISIBLE
        tipView.text = "手指上滑，取消发送"
        // Clearing the background removes the red tip background that setCancelState adds.
        tipView.background = null
    }

    /**
     * 准备取消状态：松开手指即取消，提示文字带红色底。
     */
    fun setCancelState() {
        iconView.setImageResource(android.R.drawable.ic_menu_revert)
        volumeView.visibility = View.INVISIBLE
        tipView.text = "松开手指，取消发送"
        tipView.background = GradientDrawable().apply {
            setColor(Color.parseColor("#CC3333"))
            cornerRadius = 3 * context.resources.displayMetrics.density
        }
    }

    /**
     * The value is the recorder's level in decibels (MyAudioRecorder.getAmplitude, 0 to about 90);
     * 90 dB fills the bar.
     */
    fun setVolum(value: Double) {
        // For example, 45 dB gives 50, and values above 90 or below 0 are clamped to 100 or 0.
        volumeView.progress = (value / 90 * 100).toInt().coerceIn(0, 100)
    }
}
