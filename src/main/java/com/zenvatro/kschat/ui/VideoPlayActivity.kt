/*
 * Plays the video named by the "url" intent extra in a player that onCreate sets up and onDestroy
 * releases, under a white status bar and a title bar whose cancel button closes the page.
 */
package com.zenvatro.kschat.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import cn.jzvd.JZVideoPlayerStandard
import com.zenvatro.kschat.R

//视频播放页面
class VideoPlayActivity : BaseActivity() {

    val url: String? by lazy { intent.getStringExtra("url") }
    lateinit var videoView: JZVideoPlayerStandard
    lateinit var okView: TextView
    lateinit var titleView: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videoplay)
        setStatus(Color.WHITE, true)
        videoView = findViewById(R.id.av_videoView)
        findViewById<TextView>(R.id.ct_cancel).setOnClickListener { finish() }
        titleView = findViewById(R.id.ct_titleView)
        titleView.text = "视频播放"
        // The lazy url is read here for the first time; it is null when the intent carries no
        // "url" extra.
        videoView.setUp(url, 0)

    }

    override fun onDestroy() {
        super.onDestroy()
        videoView.release()
    }

}
