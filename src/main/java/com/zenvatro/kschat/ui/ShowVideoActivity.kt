/*
 * Plays a local video file, whose path arrives in the intent extra named by SHOW_VIDEO_PATH, on a
 * SurfaceView through one MediaPlayer. The activity acts as every listener for that player.
 * onCreate creates the player, sets the data source and raises toPrepare. surfaceCreated then
 * attaches the display and starts asynchronous preparation, and onPrepared sizes the surface and
 * starts playback. When playback ends, onCompletion closes the screen, and onDestroy stops and
 * releases the player. If the file is missing or cannot be set as a source, the activity closes
 * straight away.
 */
package com.zenvatro.kschat.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.Display
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import com.zenvatro.kschat.JLogI
import com.zenvatro.kschat.R
import com.zenvatro.kschat.toast
import kotlinx.android.synthetic.main.activity_showvideo.*
import java.io.File
import java.io.IOException

class ShowVideoActivity : BaseActivity(),
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
    SurfaceHolder.Callback {

    companion object {
        /**
         * Intent extra key that onCreate reads to get the path of the file to play.
         */
        val SHOW_VIDEO_PATH = "videoPath"
    }

    private var holder: SurfaceHolder? = null
    private var player: MediaPlayer? = null
    /**
     * Native video size from onPrepared, which replaces it with the scaled size when the video is
     * larger than the display.
     */
    private var vWidth: Int = 0
    private var vHeight: Int = 0
    /**
     * Set only on the branch where the file exists. onPrepared dereferences it, which holds
     * because preparing needs toPrepare, and toPrepare is set only on that same branch.
     */
    private var currDisplay : Display?=null
    /** True from the data source set in onCreate until prepareAsync is called for it. */
    private var toPrepare = false



    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        setContentView(R.layout.activity_showvideo)
        setLightBar()
        ct_titleView.text = "播放视频"
        val mSurfaceView = findViewById<View>(R.id.as_surfaceView) as SurfaceView
        holder = mSurfaceView.holder
        holder!!.addCallback(this)
        holder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        player = MediaPlayer()
        // Listeners are registered before the data source is set, so every later callback reaches
        // this activity.
        player!!.setOnCompletionListener(this)
        player!!.setOnErrorListener(this)
        player!!.setOnInfoListener(this)
        player!!.setOnPreparedListener(this)
        player!!.setOnSeekCompleteListener(this)
        player!!.setOnVideoSizeChangedListener(this)
        val path = intent.getStringExtra(SHOW_VIDEO_PATH)
        // An empty path or a file that is not there skips this block and leaves toPrepare false,
        // so the check below closes the screen.
        if (path.length > 0 && File(path).exists()) {
            try {
                player!!.setDataSource(path)
                toPrepare = true
                JLogI("Next:::", "surfaceDestroyed called")
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val currManager: WindowManager = getWindowManager()
            currDisplay = currManager.getDefaultDisplay()
        }
        // Without a data source there is nothing to play: the user is told and the screen closes.
        if (!toPrepare) {
            toast("视频无法播放")
            finish()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        JLogI("Surface Change:::", "surfaceChanged called")
    }

    /**
     * Preparing starts only once a surface exists, because the display must be attached first.
     * onPrepared then sizes the view and starts playback. A surface made again on return from
     * the background only gets the display, since the player is prepared once.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        player!!.setDisplay(holder)
        if (toPrepare) {
            toPrepare = false
            player!!.prepareAsync()
        }
    }

    override fun surfaceDestroyed(arg0: SurfaceHolder) {
        JLogI("Surface Destory:::", "surfaceDestroyed called")
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        JLogI("Video Size Change", "onVideoSizeChanged called")
    }

    override fun onSeekComplete(mp: MediaPlayer) {
        JLogI("Seek Completion", "onSeekComplete called")
    }

    override fun onPrepared(perPlayer: MediaPlayer) {
        vWidth = perPlayer.videoWidth
        vHeight = perPlayer.videoHeight
        // Shrink the surface to fit the display when the video is larger than it
        if (vWidth > currDisplay!!.width || vHeight > currDisplay!!.height) {
            // Dividing both sides by the larger ratio keeps the aspect ratio and fits both limits.
            // For example, a 1920x1080 video on a 1080x1920 display gives ratios 1.78 and 0.56, so
            // the surface becomes 1080 by ceil(607.5) = 608.
            val wRatio = vWidth.toFloat() / currDisplay!!.width.toFloat()
            val hRatio = vHeight.toFloat() / currDisplay!!.height.toFloat()
            val ratio = Math.max(wRatio, hRatio)
            vWidth = Math.ceil((vWidth.toFloat() / ratio).toDouble()).toInt()
            vHeight = Math.ceil((vHeight.toFloat() / ratio).toDouble()).toInt()
            val sfView = findViewById<View>(R.id.as_surfaceView) as SurfaceView
            sfView.layoutParams = LinearLayout.LayoutParams(vWidth, vHeight)
        }
        perPlayer.start()
    }

    override fun onError(mediaPlayer: MediaPlayer, whatError: Int, extra: Int): Boolean {
        JLogI("Play Error:::", "onError called")
        when (whatError) {
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> JLogI("Play Error:::", "MEDIA_ERROR_SERVER_DIED")
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> JLogI("Play Error:::", "MEDIA_ERROR_UNKNOWN")
        }
        // Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion,
        // which finishes the activity.
        return false
    }

    override fun onCompletion(arg0: MediaPlayer) {
        JLogI("Play Over:::", "onComletion called")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.stop()
        // Release frees the player's native resources. The field is not cleared afterwards.
        player?.release()
    }

    override fun onInfo(arg0: MediaPlayer, arg1: Int, arg2: Int): Boolean {
        return false
    }
}
