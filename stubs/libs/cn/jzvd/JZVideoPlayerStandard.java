// Stand-in for the JiaoZiVideoPlayer library: a video player view built on Android's own VideoView and its play controls.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class JZVideoPlayerStandard extends FrameLayout {

    private final VideoView videoView;

    public JZVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setMediaController(new MediaController(context));
    }

    /** Plays url (an HTTP address or a file path); screen and objects (title etc.) only shape the real player's chrome. */
    public void setUp(String url, int screen, Object... objects) {
        if (url == null) {
            return;
        }
        videoView.setVideoPath(url);
        videoView.start();
    }

    public void release() {
        videoView.stopPlayback();
    }
}
